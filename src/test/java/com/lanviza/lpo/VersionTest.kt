/*
 * Tests the version gate against codes the server reports. setVersion takes the latest code first
 * and the deprecated code second. A hard update blocks the app but still links to the store and
 * the saved QR. versionCheckBoundaries runs VersionViewModel directly and polls until it leaves
 * Loading.
 */
package com.lanviza.lpo

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.ui.version.AppVersionState
import com.lanviza.lpo.ui.version.VersionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class VersionTest : AppTest() {
    @Test
    fun hardUpdateBlocksAppButOffersStoreAndSavedTicket() {
        // Deprecated code 1 blocks this app, and a saved ticket is stored so the blocked screen
        // can offer it.
        server.setVersion(3, 1)
        TicketCacheManager(context).saveTicket("LPO-SAVED-QR", "Фестиваль ЛПО 2026")
        launch()
        waitForText("Приложение устарело")
        // While blocked, no tab bar is shown.
        compose.onAllNodesWithText("Афиша").assertCountEquals(0)
        compose.onNodeWithText("Обновить из RuStore").performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.rustore.ru/catalog/app/com.lanviza.lpo", started.dataString)
        // substring matching finds the QR button whatever text follows Показать QR.
        compose.onNodeWithText("Показать QR", substring = true).performClick()
        waitForText("Покажите этот код на входе")
    }

    /** The app is versionCode 1: deprecated_code 1 still blocks, a newer latest only suggests, a failed check lets in. */
    @Test
    fun versionCheckBoundaries() {
        fun check(): AppVersionState {
            val vm = VersionViewModel(RetrofitClient.getApiService(context))
            vm.checkVersion(context)
            waitFor { vm.versionState.value != AppVersionState.Loading }
            return vm.versionState.value
        }
        server.setVersion(2, 1)
        // Deprecated 1 equals the app's code and still blocks.
        assertTrue(check() is AppVersionState.HardUpdate)
        server.setVersion(2, 0)
        // Only a newer latest code suggests an update.
        assertTrue(check() is AppVersionState.SoftUpdate)
        server.setVersion(1, 0)
        assertEquals(AppVersionState.UpToDate, check())
        server.stop()
        // With the server stopped the check fails, and the app is let in as UpToDate.
        assertEquals(AppVersionState.UpToDate, check())
    }
}

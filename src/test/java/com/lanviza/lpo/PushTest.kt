/*
 * Tests how MainActivity handles pushes and deep links. push builds the intent the app receives
 * for a message. Each test checks where the app lands and what NotificationCacheManager kept. Cold
 * start, onNewIntent on a running app, and recreation after rotation are covered, plus a
 * view-intent deep link into the profile.
 */
package com.lanviza.lpo

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.platform.app.InstrumentationRegistry
import com.lanviza.lpo.data.NotificationCacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * The intent carries a google.message_id extra along with title, body and url.
     */
    private fun push(url: String) = Intent(context, MainActivity::class.java)
        .putExtra("google.message_id", "m1").putExtra("title", "Бар открыт").putExtra("body", "Заходите").putExtra("url", url)

    @Test
    fun barPushIsSavedAndOpensTheBar() {
        markPaid("fox")
        signIn("fox", "fox12345")
        // Starting with the push both saves one notification and opens the bar.
        launch(push("https://lpo.example/bar/"))
        waitForText("МЕНЮ БАРА")
        val saved = NotificationCacheManager(context).getNotifications().single()
        assertEquals("Бар открыт" to "https://lpo.example/bar/", saved.title to saved.url)
    }

    @Test
    fun barPushReachesTheRunningApp() {
        markPaid("fox")
        signIn("fox", "fox12345")
        val scenario = launch()
        waitForText("Привет, Фокси!")
        // The running activity gets the push through onNewIntent rather than a new launch.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, push("https://lpo.example/bar/")) }
        waitForText("МЕНЮ БАРА")
    }

    /** A rotation recreates the activity: its push is neither saved nor opened again. */
    @Test
    fun eventPushOtherPushAndProfileLink() {
        launch(push("https://lpo.example/event/lpo-picnic-2026/")).use { it.recreate(); waitForText("Место сбора") }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        launch(push("https://vk.com/lpo_fest")).use {
            val started = app.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "https://vk.com/lpo_fest", started.action to started.dataString)
            it.recreate()
            // Drains every remaining started activity; none may be another view intent after
            // recreate.
            assertTrue(generateSequence { app.nextStartedActivity }.none { s -> s.action == Intent.ACTION_VIEW })
        }
        // Two pushes gave two saved notifications; the recreations added none.
        assertEquals(2, NotificationCacheManager(context).getNotifications().size)
        signIn("fox", "fox12345")
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("lpoapp://profile")).setClass(context, MainActivity::class.java))
        // The deep link skips the splash logo.
        compose.onNodeWithContentDescription("Логотип загрузки").assertDoesNotExist()
        waitForText("Личный кабинет")
    }
}

/*
 * Drives the signed-in dashboard with Compose UI tests on Robolectric against the server held by
 * AppTest. The tests cover the greeting, the ticket status and bar entry, a story tap, scrolling
 * without stories, the offline saved ticket, and the ticket cache following the site. Each test
 * sets server or local state first (markPaid, signIn, cache writes, server.stop) and only then
 * calls launch, so the activity starts from that state. The last test skips the UI and drives
 * DashboardViewModel directly, polling its uiState.
 */
package com.lanviza.lpo

import androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.ui.dashboard.DashboardViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config

class DashboardTest : AppTest() {
    @Test
    fun signedInDashboardGreetsAndShowsTicketStatusAndBar() {
        // markPaid runs before launch so the first dashboard load already sees a paid ticket,
        // which the ОПЛАЧЕНО badge and the ticket button need.
        markPaid("fox")
        signIn("fox", "fox12345")
        launch()
        waitForText("Привет, Фокси!")
        waitForText("Регистрация открыта!")
        compose.onNodeWithText("ОПЛАЧЕНО").assertExists()
        compose.onNodeWithText("Показать билет").assertExists()
        tap("Бар")
        waitForText("МЕНЮ БАРА")
    }

    @Test
    fun storyTapOpensItsEventPage() {
        signIn("fox", "fox12345")
        launch()
        waitForDescription("Фестиваль ЛПО 2026")
        compose.onNodeWithContentDescription("Фестиваль ЛПО 2026").performTouchInput { click() }
        waitForText("Заезд с 12:00 10 июля")
    }

    /** With no stories there is no header to snap to: slow drags scroll the page to its end. */
    @Test
    @Config(qualifiers = "h300dp")
    fun withoutStoriesThePageScrollsToItsEnd() {
        // Emptying the server's story list before launch leaves the dashboard with no stories at
        // all.
        server.state.stories.asList().clear()
        signIn("fox", "fox12345")
        launch()
        waitForText("Привет, Фокси!")
        val page = compose.onNode(hasScrollAction() and SemanticsMatcher.keyIsDefined(VerticalScrollAxisRange))
        repeat(10) {
            // Each drag moves 120 px upward over 2000 ms; the counter makes waitFor poll until its
            // eleventh check, which pauses between drags.
            page.performTouchInput { swipe(center, center.copy(y = center.y - 120f), 2000) }
            var steps = 0
            waitFor { steps++ == 10 }
        }
        val range = page.fetchSemanticsNode().config[VerticalScrollAxisRange]
        // Zero tolerance: the final scroll value must equal the maximum exactly.
        assertEquals(range.maxValue(), range.value(), 0f)
    }

    @Test
    fun offlineDashboardShowsTheSavedTicket() {
        signIn("fox", "fox12345")
        // The ticket is saved after signIn and before the server stops, so the offline dashboard
        // has only this local copy to show.
        TicketCacheManager(context).saveTicket("LPO-SAVED-QR", "Фестиваль ЛПО 2026")
        server.stop()
        launch()
        waitForText("Нет интернета")
        compose.onNodeWithText("Показать сохранённый билет").performClick()
        waitForText("Покажите этот код на входе")
    }

    /** The saved ticket follows the site: saved for a paid ticket, dropped when the site reports none. */
    @Test
    fun ticketCacheFollowsTheSite() {
        val cache = TicketCacheManager(context)
        // Each load builds a fresh view model and waits for a profile, so the fetch has finished
        // before the cache is read.
        fun load() {
            val vm = DashboardViewModel()
            vm.setApiService(RetrofitClient.getApiService(context))
            vm.fetchDashboardData("festival-2026", context)
            waitFor { vm.uiState.value.profile != null }
        }
        markPaid("fox")
        signIn("fox", "fox12345")
        load()
        assertEquals("LPO-FESTIVAL-2026-T101-000001-7F3A9C" to "Фестиваль ЛПО 2026", cache.getQrData() to cache.getEventName())
        signIn("wolf", "wolf12345")
        load()
        // wolf has no paid ticket on the site, so this load must drop what fox's load saved in the
        // same cache.
        assertFalse(cache.hasTicket())
    }
}

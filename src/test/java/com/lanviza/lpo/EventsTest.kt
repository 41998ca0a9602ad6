/*
 * Tests the events, notifications and list-error screens, mostly as a guest. Server state or local
 * caches are prepared before launch, and assertions read NotificationCacheManager and
 * NotificationPrefsManager after the UI acts. The bell tests depend on opening the history marking
 * every saved item read. The retry test restarts the server on the same port the app already uses.
 */
package com.lanviza.lpo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import com.lanviza.lpo.data.NotificationCacheManager
import com.lanviza.lpo.data.NotificationItem
import com.lanviza.lpo.data.NotificationPrefsManager
import com.lanviza.lpo.stub.LpoStubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EventsTest : AppTest() {
    /**
     * A getter, so each use makes a new manager over the same stored data and sees what the app
     * wrote.
     */
    private val cache get() = NotificationCacheManager(context)

    /**
     * Saves one unread notification whose link points at the festival event page.
     */
    private fun saveFestivalPush() = cache.saveNotification(NotificationItem(1, "Фестиваль близко", "Регистрация открыта",
        "https://lpo.example/event/festival-2026/", System.currentTimeMillis()))

    @Test
    fun regionsEmptyRegionAndEventPageForGuest() {
        // Removing every event in region rf leaves the Россия region empty.
        server.state.events.removeAll { it.region == "rf" }
        launch()
        waitForText("Скоро")
        waitForText("Фестиваль ЛПО 2026")
        tap("Россия")
        waitForText("Здесь пока нет мероприятий")
        tap("Санкт-Петербург")
        tap("Северный Конвент 2026")
        waitForText("6–9 ноября 2026")
        waitForText("Санкт-Петербург, отель «Балтика»")
        tap("vk")
        // The vk link starts an outside ACTION_VIEW activity, which Robolectric records rather
        // than opens.
        assertEquals("https://vk.com/north_convent", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString())
        // A guest sees that signing in is required on the event page.
        waitForText("Требуется авторизация")
    }

    @Test
    fun bellShowsSavedHistoryMarksItReadAndOpensEvent() {
        saveFestivalPush()
        launch()
        waitForDescription("Есть непрочитанные")
        tap(hasContentDescription("Уведомления"))
        waitForText("Регистрация открыта")
        compose.onNodeWithContentDescription("Непрочитанное").assertExists()
        // Opening the history marks every item read in the cache, and the checks below rely on
        // that.
        waitFor { !cache.hasUnreadNotifications() }
        tap(hasContentDescription("Назад"))
        waitForText("Скоро")
        compose.onAllNodesWithContentDescription("Есть непрочитанные").assertCountEquals(0)
        tap(hasContentDescription("Уведомления"))
        waitForText("Регистрация открыта")
        compose.onAllNodesWithContentDescription("Непрочитанное").assertCountEquals(0)
        tap("Фестиваль близко")
        waitForText("Заезд с 12:00 10 июля")
    }

    @Test
    fun clearAllEmptiesHistoryButKeepsPushSetting() {
        saveFestivalPush()
        // Push is turned off first to show that clearing the history leaves the setting alone.
        NotificationPrefsManager(context).setEnabled(false)
        launch()
        waitForText("Скоро")
        tap(hasContentDescription("Уведомления"))
        waitForText("Фестиваль близко")
        tap(hasContentDescription("Очистить"))
        tap("Удалить")
        waitForText("Уведомлений пока нет")
        assertTrue(cache.getNotifications().isEmpty())
        assertFalse(NotificationPrefsManager(context).isEnabled())
    }

    @Test
    fun listsShowErrorAndRetryLoadsOnceSiteIsBack() {
        // The port is kept so the restarted server answers at the address the app already holds.
        val port = server.port
        server.stop()
        launch()
        waitForText("Не удалось загрузить мероприятия")
        tap("Галерея")
        waitForText("Не удалось загрузить галерею")
        server = LpoStubServer.start(port = port)
        // Retry on the gallery reloads only the gallery; the events tab still needs its own retry.
        tap("Повторить")
        waitForText("Зимняя вечеринка 2025")
        tap("Афиша")
        tap("Повторить")
        waitForText("Фестиваль ЛПО 2026")
    }
}

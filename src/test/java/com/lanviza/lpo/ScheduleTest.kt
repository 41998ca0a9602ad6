/*
 * Tests the schedule, both in the UI reached from the dashboard and in getEventStatus directly.
 * getEventStatus takes a moment, an event date, a start, an optional end and the next item's
 * start, and returns FUTURE, CURRENT or PAST. The cases cover items running past midnight, a
 * missing or empty end, and a missing event date.
 */
package com.lanviza.lpo

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.lanviza.lpo.ui.schedule.EventStatus.CURRENT
import com.lanviza.lpo.ui.schedule.EventStatus.FUTURE
import com.lanviza.lpo.ui.schedule.EventStatus.PAST
import com.lanviza.lpo.ui.schedule.getEventStatus
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class ScheduleTest : AppTest() {
    @Test
    fun scheduleOpensFromDashboardOnTodaysTab() {
        markPaid("fox")
        signIn("fox", "fox12345")
        launch()
        waitForText("Привет, Фокси!")
        tap("Расписание")
        waitForText("Зарядка с хвостом")
        // The selected tab is День 2, and items of another day are not shown.
        compose.onNodeWithText("День 2").assertIsSelected()
        compose.onAllNodesWithText("Заезд и регистрация").assertCountEquals(0)
    }

    @Test
    fun eventStatusAcrossMidnightAndWithoutEndTime() {
        // at builds a time on a given day of the event's month and passes the event date, start,
        // end and next start to getEventStatus.
        fun at(day: Int, time: String, start: String, end: String?, next: String? = null) =
            getEventStatus(LocalDateTime.parse("2026-07-%02dT$time".format(day)), "2026-07-10", start, end, next)
        // 23:00-01:00 runs into the next day
        assertEquals(FUTURE, at(10, "22:59", "23:00", "01:00"))
        // The start minute already counts as current.
        assertEquals(CURRENT, at(10, "23:00", "23:00", "01:00"))
        assertEquals(CURRENT, at(11, "00:30", "23:00", "01:00"))
        // The end minute counts as past.
        assertEquals(PAST, at(11, "01:00", "23:00", "01:00"))
        // without an end the next start closes it, else one hour after the start (also past midnight)
        assertEquals(CURRENT, at(10, "14:59", "12:00", null, "15:00"))
        // An empty end is treated like a missing one, so the next start at 15:00 closes it.
        assertEquals(PAST, at(10, "15:00", "12:00", "", "15:00"))
        assertEquals(CURRENT, at(10, "13:59", "13:00", null))
        assertEquals(PAST, at(10, "14:00", "13:00", null))
        // 23:30 plus one hour ends at 00:30 the next day, so 00:10 is still current.
        assertEquals(CURRENT, at(11, "00:10", "23:30", null))
        // Without an event date the item is FUTURE, even at 12:30 inside its 12:00–13:00 slot.
        assertEquals(FUTURE, getEventStatus(LocalDateTime.parse("2026-07-10T12:30"), null, "12:00", "13:00", null))
    }
}

/*
 * Draws one row of a lazy schedule list. It takes the event at the given index and works out its
 * status from the time held in currentMskTimeState, the day's date, and the event's start and end
 * times. It then shows the event in a ScheduleEventCard.
 */
package com.lanviza.lpo.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lanviza.lpo.network.ScheduleDay
import com.lanviza.lpo.network.ScheduleEvent

import java.time.LocalDateTime

internal class ItemsIndexedItem(
    private val items: List<Any?>,
    private val currentDay: ScheduleDay,
    private val currentMskTimeState: MutableState<LocalDateTime>
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The same index is looked up in items and in currentDay.events, so items must list these
        // events in the same order; any other element type throws ClassCastException.
        val event = items[index] as ScheduleEvent
        // The next event's start time is used when the current one has no end time
        val nextEventTime = currentDay.events.getOrNull(index + 1)?.time
        ScheduleEventCard(
            event = event,
            status = getEventStatus(
                currentMskTimeState.value,
                currentDay.dayDate,
                event.time,
                event.endTime,
                nextEventTime
            )
        )
    }
}

/*
 * The three states an event can have in time: over, ongoing or still ahead.
 */
package com.lanviza.lpo.ui.schedule

enum class EventStatus {
    PAST, CURRENT, FUTURE
}

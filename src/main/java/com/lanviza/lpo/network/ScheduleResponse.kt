/*
 * Pairs a schedule's id and title with its list of ScheduleDay entries.
 */
package com.lanviza.lpo.network

data class ScheduleResponse(
    val id: Int,
    val title: String,
    val schedule: List<ScheduleDay>
)

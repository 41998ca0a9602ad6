/*
 * Holds one schedule entry from JSON; its end time may be absent, hence nullable.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class ScheduleEvent(
    val time: String,
    @SerializedName("end_time") val endTime: String?,
    val title: String,
    val desc: String,
    val mythic: Boolean
)

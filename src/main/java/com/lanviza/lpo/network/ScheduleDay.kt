package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

/**
 * day_date is yyyy-MM-dd.
 */
data class ScheduleDay(
    @SerializedName("day_date") val dayDate: String?,
    @SerializedName("day_title") val dayTitle: String,
    val events: List<ScheduleEvent>
)

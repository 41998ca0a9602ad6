/*
 * Holds the Gson-parsed answer on whether an event application can go ahead, with nullable details
 * of an existing application and the offered tickets.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

/**
 * Each explicit key equals its property name; tickets has no annotation, so Gson reads the
 * "tickets" key by field name.
 */
data class EventApplyState(
    @SerializedName("requiresAuth") val requiresAuth: Boolean,
    @SerializedName("isProfileIncomplete") val isProfileIncomplete: Boolean,
    @SerializedName("isDeadlinePassed") val isDeadlinePassed: Boolean,
    @SerializedName("hasApplied") val hasApplied: Boolean,
    @SerializedName("appliedTicketName") val appliedTicketName: String?,
    @SerializedName("appliedStatusTitle") val appliedStatusTitle: String?,
    @SerializedName("appliedStatusDesc") val appliedStatusDesc: String?,
    @SerializedName("appliedStatusColor") val appliedStatusColor: String?,
    val tickets: List<EventTicket>
)

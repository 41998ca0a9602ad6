/*
 * Holds ticket, payment and bar state for one event, read by Gson from JSON. The SerializedName
 * annotations map snake_case keys onto camelCase properties, while price and milestones match
 * their keys by name.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

/**
 * Only pendingPaymentId, ticketQrData and barMode may be null; isBarActive and barMode are the
 * only parameters with defaults, false and null.
 */
data class EventStatus(
    @SerializedName("has_ticket") val hasTicket: Boolean,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_type") val eventType: String,
    @SerializedName("ticket_name") val ticketName: String,
    val price: Double,
    @SerializedName("is_upgrade") val isUpgrade: Boolean,
    @SerializedName("is_paid") val isPaid: Boolean,
    @SerializedName("is_approved") val isApproved: Boolean,
    @SerializedName("paid_amount") val paidAmount: Double,
    @SerializedName("percent_paid") val percentPaid: Int,
    @SerializedName("required_percent") val requiredPercent: Int,
    @SerializedName("is_deadline_missed") val isDeadlineMissed: Boolean,
    val milestones: EventMilestones,
    @SerializedName("remaining_amount") val remainingAmount: Double,
    @SerializedName("pending_payment_id") val pendingPaymentId: String?,
    @SerializedName("ticket_qr_data") val ticketQrData: String?,
    @SerializedName("is_bar_active") val isBarActive: Boolean = false,
    @SerializedName("bar_mode") val barMode: String? = null
)

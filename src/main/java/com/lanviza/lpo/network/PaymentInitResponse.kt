/*
 * Holds the reply to starting a payment; success is required, while confirmationUrl, message and
 * status may be null.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class PaymentInitResponse(
    val success: Boolean,
    @SerializedName("confirmation_url") val confirmationUrl: String?,
    val message: String?,
    val status: String?
)

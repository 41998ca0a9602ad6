/*
 * Registration reply; requiresActivation and message may be absent, so both are nullable.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    val success: Boolean,
    @SerializedName("requires_activation") val requiresActivation: Boolean?,
    val message: String?
)

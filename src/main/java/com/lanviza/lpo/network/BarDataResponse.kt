/*
 * Bar payload with menu entries, orders, an active-order flag and a server time, where the last
 * two are read from snake_case keys.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class BarDataResponse(
    val menu: List<String>,
    val orders: List<BarOrder>,
    @SerializedName("has_active") val hasActive: Boolean,
    @SerializedName("server_time") val serverTime: Long
)

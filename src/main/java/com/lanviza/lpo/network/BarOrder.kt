/*
 * One bar order, where cooldownEnd is read from cooldown_end and is null when that key is absent.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class BarOrder(
    val id: Int,
    val drink: String,
    val status: String,
    val time: String,
    @SerializedName("cooldown_end")
    val cooldownEnd: Long? = null
)

/*
 * Holds four string values, read by Gson from the keys m20, m40, m60 and m100.
 */
package com.lanviza.lpo.network

data class EventMilestones(
    val m20: String,
    val m40: String,
    val m60: String,
    val m100: String
)

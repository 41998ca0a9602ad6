/*
 * Carries one event listing as Gson parses it; only three snake_case JSON keys are renamed to
 * camelCase properties.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class EventItem(
    val title: String,
    val date: String,
    val year: String,
    val location: String,
    val description: String,
    val badge: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("age_class") val ageClass: String,
    @SerializedName("event_url") val eventUrl: String
)

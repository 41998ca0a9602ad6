package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

/**
 * link is a full URL opened outside the app, or an event slug.
 */
data class StoryModel(
    val title: String,
    val subtitle: String,
    @SerializedName("image_url") val imageUrl: String,
    val link: String?
)

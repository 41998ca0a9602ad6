/*
 * Holds a page's two titles, slug, texts and images; the titles map from snake-case JSON keys.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class SimplePageResponse(
    @SerializedName("wp_title") val wpTitle: String,
    @SerializedName("custom_title") val customTitle: String,
    val slug: String,
    val texts: List<String>,
    val images: List<String>
)

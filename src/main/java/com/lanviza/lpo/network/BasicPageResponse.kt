/*
 * Page content made of two titles, a slug, and lists of text and image strings.
 */
package com.lanviza.lpo.network

data class BasicPageResponse(
    val wp_title: String,
    val custom_title: String,
    val slug: String,
    val texts: List<String>,
    val images: List<String>
)

/*
 * Pairs a social network name with the URL of its link.
 */
package com.lanviza.lpo.network

data class SocialLink(
    val network: String,
    val url: String
)

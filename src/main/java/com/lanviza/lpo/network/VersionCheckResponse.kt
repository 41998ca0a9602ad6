package com.lanviza.lpo.network

/**
 * Snake_case property names are the JSON keys themselves.
 */
data class VersionCheckResponse(
    val latest_version_name: String,
    val latest_version_code: Int,
    val deprecated_code: Int,
    val rustore_url: String,
    val apk_url: String
)

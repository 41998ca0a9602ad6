/*
 * Holds the login reply parsed by Gson, mapping snake_case keys such as user_email onto camelCase
 * properties beside token.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val token: String,
    @SerializedName("user_email") val userEmail: String,
    @SerializedName("user_nicename") val userNicename: String,
    @SerializedName("user_display_name") val userDisplayName: String
)

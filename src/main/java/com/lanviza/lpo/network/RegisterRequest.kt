package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

/**
 * The social fields are null for a plain registration, and Gson then leaves them out.
 */
data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("social_provider") val socialProvider: String? = null,
    @SerializedName("social_id") val socialId: String? = null
)

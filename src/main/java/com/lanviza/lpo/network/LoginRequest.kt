package com.lanviza.lpo.network

/**
 * The JWT endpoint takes either the login or the e-mail as username.
 */
data class LoginRequest(
    val username: String,
    val password: String
)

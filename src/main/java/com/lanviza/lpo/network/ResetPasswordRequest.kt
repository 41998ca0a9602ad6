package com.lanviza.lpo.network

/**
 * login holds either the login or the e-mail.
 */
data class ResetPasswordRequest(
    val login: String
)

/*
 * Request body for account deletion that carries only a password.
 */
package com.lanviza.lpo.network

data class DeleteAccountRequest(
    val password: String
)

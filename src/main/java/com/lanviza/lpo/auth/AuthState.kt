package com.lanviza.lpo.auth

/**
 * NeedsCompletion carries what the server knows of an unknown social account, so the register
 * form can be filled from it.
 */
sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    object Success : AuthState()
    data class Error(val message: String) : AuthState()
    data class CheckEmail(val message: String) : AuthState()
    data class NeedsCompletion(
        val provider: String,
        val socialId: String,
        val firstName: String,
        val lastName: String,
        val email: String
    ) : AuthState()
}

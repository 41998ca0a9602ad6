/*
 * Keeps the JWT in the private lpo_auth preferences under jwt_token. getToken returns null when
 * none is stored, and saving or clearing is written asynchronously through apply.
 */
package com.lanviza.lpo.network

import android.content.Context
import android.content.SharedPreferences

class TokenManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("lpo_auth", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString("jwt_token", null)

    fun saveToken(token: String) {
        prefs.edit().putString("jwt_token", token).apply()
    }

    fun clearToken() {
        prefs.edit().remove("jwt_token").apply()
    }
}

/*
 * Carries the current and new password, serialized by Gson under the current_password and
 * new_password keys.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class PasswordUpdateRequest(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String
)

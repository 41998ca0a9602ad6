/*
 * Avatar update reply whose new_avatar_url is null when the server leaves it out.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class AvatarResponse(
    val success: Boolean,
    val message: String,
    @SerializedName("new_avatar_url") val new_avatar_url: String? = null
)

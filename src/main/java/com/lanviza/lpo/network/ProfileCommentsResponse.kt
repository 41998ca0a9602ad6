/*
 * Wraps a list of ProfileComment entries together with the isOwner, commentsEnabled and
 * currentUserId values read from snake_case JSON keys.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class ProfileCommentsResponse(
    @SerializedName("is_owner") val isOwner: Boolean,
    @SerializedName("comments_enabled") val commentsEnabled: Boolean,
    @SerializedName("current_user_id") val currentUserId: Int,
    val comments: List<ProfileComment>
)

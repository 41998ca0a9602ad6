/*
 * Describes one profile comment parsed by Gson, with snake_case keys mapped to camelCase;
 * avatarUrl is its only nullable field, and date stays an unparsed string.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class ProfileComment(
    val id: Int,
    @SerializedName("parent_id") val parentId: Int,
    @SerializedName("author_id") val authorId: Int,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("avatar_url") val avatarUrl: String?,
    val content: String,
    val date: String,
    @SerializedName("can_delete") val canDelete: Boolean
)

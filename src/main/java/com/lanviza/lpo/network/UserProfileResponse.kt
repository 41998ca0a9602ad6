package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

/**
 * The same shape serves the own profile and a public one; a public profile leaves email empty.
 * event_status is null for a user without an application.
 */
data class UserProfileResponse(
    val id: Int,
    val username: String,
    val email: String?,
    @SerializedName("display_name") val displayName: String,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("badge_name") val badgeName: String?,
    val species: String?,
    @SerializedName("social_link") val socialLink: String?,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("vk_linked") val vkLinked: Boolean,
    @SerializedName("event_status") val eventStatus: EventStatus?
)

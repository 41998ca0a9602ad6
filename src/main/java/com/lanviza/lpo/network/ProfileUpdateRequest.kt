/*
 * Body of the profile-data save; Gson writes the annotated properties under snake_case keys such
 * as first_name.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class ProfileUpdateRequest(
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("badge_name") val badgeName: String,
    val species: String,
    @SerializedName("social_link") val socialLink: String
)

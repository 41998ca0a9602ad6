/*
 * Social sign-in body: a provider name plus its token, sent as access_token.
 */
package com.lanviza.lpo.network

import com.google.gson.annotations.SerializedName

data class SocialLoginRequest(
    val provider: String,
    @SerializedName("access_token") val accessToken: String
)

/*
 * Pairs a provider name with an access token, named in snake case.
 */
package com.lanviza.lpo.network

data class SocialLinkRequest(
    val provider: String,
    val access_token: String
)

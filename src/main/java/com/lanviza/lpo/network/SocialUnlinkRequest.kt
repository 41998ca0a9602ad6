/*
 * Body naming the social provider whose link to the account is removed.
 */
package com.lanviza.lpo.network

data class SocialUnlinkRequest(
    val provider: String
)

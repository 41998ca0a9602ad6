/*
 * Request body carrying a single on/off flag for comments.
 */
package com.lanviza.lpo.network

data class ToggleCommentsRequest(
    val enabled: Boolean
)

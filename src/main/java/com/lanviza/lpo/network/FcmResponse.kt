/*
 * A request result: a success flag and a message that may be null.
 */
package com.lanviza.lpo.network

data class FcmResponse(
    val success: Boolean,
    val message: String?
)

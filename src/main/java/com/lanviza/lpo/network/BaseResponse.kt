/*
 * Reply with a success flag and a message, both of which the constructor requires.
 */
package com.lanviza.lpo.network

data class BaseResponse(
    val success: Boolean,
    val message: String
)

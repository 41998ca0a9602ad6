/*
 * Reports whether an operation succeeded, together with its message text.
 */
package com.lanviza.lpo.network

data class SimpleSuccessResponse(
    val success: Boolean,
    val message: String
)

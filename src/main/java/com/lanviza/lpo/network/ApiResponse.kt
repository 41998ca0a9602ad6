/*
 * Generic reply with a success flag and an optional message that defaults to null.
 */
package com.lanviza.lpo.network

data class ApiResponse(val success: Boolean, val message: String? = null)

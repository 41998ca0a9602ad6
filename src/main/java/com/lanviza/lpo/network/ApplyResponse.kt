/*
 * Reply with a success flag and a nullable message that has no default value.
 */
package com.lanviza.lpo.network

data class ApplyResponse(val success: Boolean, val message: String?)

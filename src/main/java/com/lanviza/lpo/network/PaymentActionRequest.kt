/*
 * Names a payment action, with an optional amount that defaults to null when omitted.
 */
package com.lanviza.lpo.network

data class PaymentActionRequest(
    val action: String,
    val amount: Double? = null
)

/*
 * Sends a "check" payment action to the server, then calls onRetry.
 */
package com.lanviza.lpo.ui.account

import android.content.Context
import com.lanviza.lpo.network.PaymentActionRequest
import com.lanviza.lpo.network.RetrofitClient

suspend fun checkPayment(context: Context, onRetry: () -> Unit) {
    try {
        RetrofitClient.getApiService(context).handlePaymentAction(PaymentActionRequest("check"))
        // Reached only if the request returns; a thrown exception is dropped, so onRetry is
        // skipped.
        onRetry()
    } catch (_: Exception) { }
}

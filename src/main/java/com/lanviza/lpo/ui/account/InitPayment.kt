/*
 * Starts a server payment for amount, opens the returned confirmation URL through uriHandler, then
 * calls onRetry.
 */
package com.lanviza.lpo.ui.account

import android.content.Context
import androidx.compose.ui.platform.UriHandler
import com.lanviza.lpo.network.PaymentActionRequest
import com.lanviza.lpo.network.RetrofitClient

suspend fun initPayment(context: Context, amount: Double, uriHandler: UriHandler, onRetry: () -> Unit) {
    try {
        val response = RetrofitClient.getApiService(context).handlePaymentAction(PaymentActionRequest("init", amount))
        // Without success and a non-null URL, nothing opens and onRetry is skipped; thrown
        // exceptions are dropped too.
        if (response.success && response.confirmationUrl != null) {
            uriHandler.openUri(response.confirmationUrl)
            onRetry()
        }
    } catch (_: Exception) { }
}

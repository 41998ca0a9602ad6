/*
 * Declares two UI actions: opening a payment URL and showing a toast message.
 */
package com.lanviza.lpo.ui.dashboard

sealed class DashboardUiEvent {
    data class OpenPaymentUrl(val url: String) : DashboardUiEvent()
    data class ShowToast(val message: String) : DashboardUiEvent()
}

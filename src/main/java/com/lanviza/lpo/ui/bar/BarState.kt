/*
 * Three outcomes of loading bar data: pending, the received response, or an error message.
 */
package com.lanviza.lpo.ui.bar

import com.lanviza.lpo.network.BarDataResponse

sealed class BarState {
    object Loading : BarState()
    data class Success(val data: BarDataResponse) : BarState()
    data class Error(val message: String) : BarState()
}

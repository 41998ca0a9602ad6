/*
 * The three states of fetching one event: loading, failed with a message, or loaded with its
 * response.
 */
package com.lanviza.lpo.ui.event

import com.lanviza.lpo.network.SingleEventResponse

sealed class EventState {
    object Loading : EventState()

    data class Error(val message: String) : EventState()

    data class Success(val event: SingleEventResponse) : EventState()
}

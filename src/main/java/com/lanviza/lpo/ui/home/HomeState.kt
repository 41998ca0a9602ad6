/*
 * The home screen's load states: loading, the loaded events, or an error message.
 */
package com.lanviza.lpo.ui.home

import com.lanviza.lpo.network.EventsResponse

sealed class HomeState {
    object Loading : HomeState()
    data class Success(val events: EventsResponse) : HomeState()
    data class Error(val message: String) : HomeState()
}

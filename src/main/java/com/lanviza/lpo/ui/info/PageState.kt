/*
 * Three states of an info page load: Loading, Success carrying the page, or Error with a message.
 */
package com.lanviza.lpo.ui.info

import com.lanviza.lpo.network.BasicPageResponse

sealed class PageState {
    object Loading : PageState()
    data class Success(val page: BasicPageResponse) : PageState()
    data class Error(val message: String) : PageState()
}

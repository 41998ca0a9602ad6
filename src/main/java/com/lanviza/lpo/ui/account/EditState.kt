/*
 * Closed set of four states, so a when over them can be exhaustive.
 */
package com.lanviza.lpo.ui.account

sealed class EditState {
    object Idle : EditState()
    object Loading : EditState()
    /**
     * isDeleted defaults to false when the caller omits it.
     */
    data class Success(val message: String, val isDeleted: Boolean = false) : EditState()
    data class Error(val message: String) : EditState()
}

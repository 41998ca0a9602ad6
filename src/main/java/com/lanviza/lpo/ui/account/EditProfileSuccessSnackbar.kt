/*
 * Shows the message of an EditState.Success in a snackbar.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.material3.SnackbarHostState

class EditProfileSuccessSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val currentState: EditState
) {
    suspend fun show() {
        // The state must be EditState.Success, or this cast throws ClassCastException.
        snackbarHostState.showSnackbar((currentState as EditState.Success).message)
    }
}

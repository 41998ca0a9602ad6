/*
 * Shows the message of an EditState.Error in a snackbar.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.material3.SnackbarHostState

class EditProfileErrorSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val currentState: EditState
) {
    suspend fun show() {
        // The state must be EditState.Error, or this cast throws ClassCastException.
        snackbarHostState.showSnackbar((currentState as EditState.Error).message)
    }
}

/*
 * Shows a fixed Russian snackbar asking the user to fill in the required fields.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.material3.SnackbarHostState

class EmptyFieldsSnackbar(private val snackbarHostState: SnackbarHostState) {
    /**
     * Suspends until the snackbar is dismissed, so it must be called from a coroutine.
     */
    suspend fun show() {
        snackbarHostState.showSnackbar("Пожалуйста, заполните обязательные поля (*)")
    }
}

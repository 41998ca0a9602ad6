/*
 * Shows the same fixed required-fields snackbar text as EmptyFieldsSnackbar.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.material3.SnackbarHostState

class EmptyFieldsSnackbarAlt(private val snackbarHostState: SnackbarHostState) {
    suspend fun show() {
        snackbarHostState.showSnackbar("Пожалуйста, заполните обязательные поля (*)")
    }
}

/*
 * Shows a fixed snackbar saying that Yandex sign-in failed, with no error detail.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.material3.SnackbarHostState

class YandexAuthErrorSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    suspend fun show() {
        snackbarHostState.showSnackbar("Ошибка авторизации Yandex")
    }
}

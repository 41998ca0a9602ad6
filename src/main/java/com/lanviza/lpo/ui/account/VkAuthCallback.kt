/*
 * Receives the VK ID sign-in result. A successful token goes to the view model to link a VK
 * account, and a failure is shown in a snackbar.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.material3.SnackbarHostState

import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.VKIDAuthCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VkAuthCallback(
    private val viewModel: EditProfileViewModel,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : VKIDAuthCallback {
    override fun onAuth(accessToken: AccessToken) {
        // Passes the provider key "vk" with the raw token string.
        viewModel.linkSocialAccount("vk", accessToken.token)
    }

    override fun onFail(fail: VKIDAuthFail) {
        // onFail does not suspend, so the snackbar call runs in a coroutine launched in the
        // supplied scope.
        coroutineScope.launch {
            snackbarHostState.showSnackbar("Ошибка авторизации VK: ${fail.description}")
        }
    }
}

package com.lanviza.lpo.auth

import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.VKIDAuthCallback

// Обратный вызов авторизации VK ID (вызывается самой библиотекой)
class VkAuthCallback(private val viewModel: AuthViewModel) : VKIDAuthCallback {
    override fun onAuth(accessToken: AccessToken) {
        // Passes the provider name "vk" with the raw token to the view model's social login.
        viewModel.socialLogin("vk", accessToken.token)
    }

    override fun onFail(fail: VKIDAuthFail) {
        // Neither cancellation nor other failures reach the view model.
        if (fail is VKIDAuthFail.Canceled) {
            // Пользователь отменил авторизацию
        } else {
            // Произошла ошибка
        }
    }
}

package com.lanviza.lpo.auth

import com.vk.id.VKID
import com.vk.id.auth.VKIDAuthCallback

// Запускает авторизацию через VK ID
suspend fun authorizeWithVk(callback: VKIDAuthCallback) {
    // The result arrives through the callback, not as a return value.
    VKID.instance.authorize(callback)
}

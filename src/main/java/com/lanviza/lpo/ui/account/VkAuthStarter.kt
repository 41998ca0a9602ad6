/*
 * Starts VK ID sign-in, with results delivered to the given VkAuthCallback.
 */
package com.lanviza.lpo.ui.account

import com.vk.id.VKID

class VkAuthStarter(
    private val callback: VkAuthCallback
) {
    suspend fun start() {
        VKID.instance.authorize(callback)
    }
}

// Stand-in for the VK ID SDK's entry point (a sign-in service, not served here): it signs in on the
// device, handing out a locally made token "vk-<vkUserId>-<uuid>". vkUserId is the system property
// lpo.vk.user_id (default 5001); set it to "" to make sign-in fail as canceled.
package com.vk.id

import android.content.Context
import com.vk.id.auth.VKIDAuthCallback
import java.util.UUID

class VKID private constructor() {
    companion object {
        val instance = VKID()

        fun init(context: Context) {}
    }

    suspend fun authorize(callback: VKIDAuthCallback) {
        val vkUserId = System.getProperty("lpo.vk.user_id", "5001")
        if (vkUserId.isEmpty()) callback.onFail(VKIDAuthFail.Canceled("Authorization canceled"))
        else callback.onAuth(AccessToken("vk-$vkUserId-${UUID.randomUUID()}"))
    }
}

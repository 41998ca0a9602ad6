// Stand-in for the VK ID SDK's sign-in failure (see VKID.kt).
package com.vk.id

sealed class VKIDAuthFail {
    abstract val description: String

    class Canceled(override val description: String) : VKIDAuthFail()
}

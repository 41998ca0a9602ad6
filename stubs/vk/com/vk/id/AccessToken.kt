// Stand-in for the VK ID SDK's access token (see VKID.kt).
package com.vk.id

class AccessToken(val token: String)

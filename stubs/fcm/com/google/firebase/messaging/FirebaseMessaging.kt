// Stand-in for Firebase Cloud Messaging (it needs Google's servers): hands out a locally made
// registration token, kept until deleteToken() drops it; the next read then makes a new one.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var current: String? = null

    val token: Task<String>
        @Synchronized get() = Tasks.forResult(current ?: "fcm-${UUID.randomUUID()}".also { current = it })

    @Synchronized
    fun deleteToken(): Task<Void?> {
        current = null
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

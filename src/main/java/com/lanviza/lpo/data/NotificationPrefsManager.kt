/*
 * Stores the push on/off flag as "push_enabled" in the same "lpo_notifications" preferences that
 * NotificationCacheManager uses for its list. Writes go through apply(), which is asynchronous.
 */
package com.lanviza.lpo.data

import android.content.Context
import android.content.SharedPreferences

class NotificationPrefsManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("lpo_notifications", Context.MODE_PRIVATE)

    // По умолчанию уведомления включены (true), если переменной вообще нет
    fun isEnabled(): Boolean {
        return prefs.getBoolean("push_enabled", true)
    }

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("push_enabled", enabled).apply()
    }
}

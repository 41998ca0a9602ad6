/*
 * Keeps a newest-first notification history as one JSON array string in the "lpo_notifications"
 * preferences. NotificationPrefsManager uses the same file for its push flag. Each change reads
 * the whole list through getNotifications, edits it in memory and writes it all back through
 * saveList, so both must agree on the field names.
 */
package com.lanviza.lpo.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class NotificationCacheManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("lpo_notifications", Context.MODE_PRIVATE)

    fun saveNotification(item: NotificationItem) {
        val currentList = getNotifications().toMutableList()
        // With 50 stored items this makes 51, and the following take(50) drops the oldest, which
        // sits last.
        currentList.add(0, item) // Новые уведомления всегда сверху
        // Храним не более 50 последних уведомлений
        saveList(currentList.take(50))
    }

    private fun saveList(list: List<NotificationItem>) {
        val jsonArray = JSONArray()
        list.forEach {
            val obj = JSONObject()
            obj.put("id", it.id)
            obj.put("title", it.title)
            obj.put("message", it.message)
            obj.put("url", it.url)
            obj.put("timestamp", it.timestamp)
            obj.put("isRead", it.isRead)
            jsonArray.put(obj)
        }
        prefs.edit().putString("notifs_data", jsonArray.toString()).apply()
    }

    fun getNotifications(): List<NotificationItem> {
        // A missing key yields "[]", so an empty list.
        val jsonString = prefs.getString("notifs_data", "[]") ?: "[]"
        val list = mutableListOf<NotificationItem>()
        // Any parse failure, such as a missing title, ends the loop and returns only the items
        // read before it. A missing url or isRead is tolerated.
        try {
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                list.add(
                    NotificationItem(
                        id = obj.getLong("id"),
                        title = obj.getString("title"),
                        message = obj.getString("message"),
                        url = if (obj.has("url") && !obj.isNull("url")) obj.getString("url") else null,
                        timestamp = obj.getLong("timestamp"),
                        isRead = obj.optBoolean("isRead", false)
                    )
                )
            }
        } catch (e: Exception) { e.printStackTrace() }
        return list
    }

    // Есть ли хотя бы одно непрочитанное уведомление
    fun hasUnreadNotifications(): Boolean {
        val list = getNotifications()
        return list.any { !it.isRead }
    }

    fun markAllAsRead() {
        val currentList = getNotifications()
        // Превращаем все в прочитанные
        val updatedList = currentList.map { it.copy(isRead = true) }
        saveList(updatedList)
    }

    fun clearAll() {
        // Removes only the list key, leaving push_enabled in the shared file untouched.
        prefs.edit().remove("notifs_data").apply()
    }
}

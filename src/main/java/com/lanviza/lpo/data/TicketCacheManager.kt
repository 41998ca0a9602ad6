/*
 * Caches a single ticket, its QR data and event name, in the "lpo_ticket_cache" preferences. Each
 * save overwrites the previous ticket.
 */
package com.lanviza.lpo.data

import android.content.Context
import android.content.SharedPreferences

class TicketCacheManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("lpo_ticket_cache", Context.MODE_PRIVATE)

    fun saveTicket(qrData: String, eventName: String) {
        prefs.edit().apply {
            putString("cached_qr_data", qrData)
            putString("cached_event_name", eventName)
            apply()
        }
    }

    fun hasTicket(): Boolean {
        // A stored blank QR string counts as no ticket, although getQrData still returns it.
        return !prefs.getString("cached_qr_data", null).isNullOrBlank()
    }

    fun getQrData(): String? {
        return prefs.getString("cached_qr_data", null)
    }

    fun getEventName(): String? {
        return prefs.getString("cached_event_name", "Мероприятие")
    }

    // Удаляем сохраненный билет
    fun clearCache() {
        // clear() empties the whole file, removing both keys at once.
        prefs.edit().clear().apply()
    }
}

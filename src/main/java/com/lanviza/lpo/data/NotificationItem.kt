package com.lanviza.lpo.data

// Модель сохранённого уведомления
data class NotificationItem(
    val id: Long,
    val title: String,
    val message: String,
    val url: String?,
    val timestamp: Long,
    val isRead: Boolean = false // прочитано или нет
)

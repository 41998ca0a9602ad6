/*
 * Lists the notifications stored by NotificationCacheManager and lets the user open event links or
 * delete them all. NotificationsScreen takes one snapshot of the list when it is first composed.
 * It then marks everything read in an effect that runs after that composition, so the unread dots
 * and bold titles still show the state from before the visit. The snapshot is a plain state value
 * that does not follow the cache, which is why clearing updates both the cache and the local list.
 * A tap on a notification whose URL contains "event/" is turned into a slug with slugFromUrl from
 * HomeScreen and handed to onEventClick; NotificationCard draws one entry.
 */
package com.lanviza.lpo.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.data.NotificationCacheManager
import com.lanviza.lpo.data.NotificationItem
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(onBack: () -> Unit, onEventClick: (String) -> Unit) {
    val context = LocalContext.current
    // Remembered, so reading, marking and clearing all go through one manager for the life of the
    // screen.
    val cacheManager = remember { NotificationCacheManager(context) }
    // The list is read once, before marking, so the unread marks still show this time.
    var notifications by remember { mutableStateOf(cacheManager.getNotifications()) }
    // Only controls the confirmation dialog; nothing is deleted until its confirm button is
    // pressed.
    var showClearDialog by remember { mutableStateOf(false) }

    // Открытие экрана = всё прочитано (отметки исчезнут при следующем открытии)
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once when the screen enters composition and not on
        // recompositions.
        cacheManager.markAllAsRead()
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsNotificationsScreenKt.topBarTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsNotificationsScreenKt.backIcon)
                },
                actions = {
                    IconButton(
                        onClick = { showClearDialog = true },
                        content = ComposableSingletonsNotificationsScreenKt.clearIcon
                    )
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        if (notifications.isEmpty()) {
            // Also shown right after clearing, because the confirm action sets notifications to an
            // empty list.
            Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Filled.NotificationsNone, null, Modifier.size(80.dp), tint = Color.LightGray)
                Spacer(Modifier.height(16.dp))
                Text("Уведомлений пока нет", color = Color.Gray, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
            }
        } else {
            // The list is drawn from the snapshot and changes only when it is cleared.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A tap on an item whose URL is null or lacks "event/" does nothing.
                items(notifications) { item ->
                    NotificationCard(item = item, onClick = {
                        val url = item.url
                        // Только ссылки на мероприятия открываются внутри приложения
                        if (url != null && url.contains("event/")) {
                            val slug = slugFromUrl(url)
                            if (slug.isNotBlank()) onEventClick(slug)
                        }
                    })
                }
            }
        }
    }

    if (showClearDialog) {
        // Confirm clears the cache first and then the local list; without the second step, the
        // deleted cards would stay on screen until the screen is opened again.
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            title = ComposableSingletonsNotificationsScreenKt.clearDialogTitle,
            text = ComposableSingletonsNotificationsScreenKt.clearDialogText,
            confirmButton = {
                TextButton(
                    onClick = {
                        cacheManager.clearAll()
                        notifications = emptyList()
                        showClearDialog = false
                    },
                    content = ComposableSingletonsNotificationsScreenKt.deleteButtonText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearDialog = false },
                    content = ComposableSingletonsNotificationsScreenKt.cancelButtonText
                )
            },
            containerColor = Color.White
        )
    }
}

// Одно уведомление: точка «не прочитано», заголовок, текст, дата и время
@Composable
private fun NotificationCard(item: NotificationItem, onClick: () -> Unit) {
    // Keyed on the timestamp, so the formatter is built and run again only when the item changes;
    // Date reads the value as milliseconds since the epoch and prints it in the device's default
    // time zone.
    val dateText = remember(item.timestamp) {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("ru")).format(Date(item.timestamp))
    }
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
            // The dot and its spacer go together, so the text of a read item starts flush with the
            // card padding.
            if (!item.isRead) {
                Box(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .size(10.dp)
                        .background(LpoAccent, CircleShape)
                        .semantics { contentDescription = "Непрочитанное" }
                )
                Spacer(Modifier.width(12.dp))
            }
            // weight(1f) gives the text all the width left after the optional dot, so long
            // messages wrap instead of pushing past the card.
            Column(modifier = Modifier.weight(1f)) {
                // Bold marks unread items alongside the dot, using the isRead value from the
                // snapshot.
                Text(
                    item.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = if (item.isRead) FontWeight.Normal else FontWeight.Bold,
                    color = Color.Black
                )
                Spacer(Modifier.height(4.dp))
                Text(item.message, style = MaterialTheme.typography.bodyMedium, color = Color.DarkGray)
                Spacer(Modifier.height(8.dp))
                Text(dateText, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            }
        }
    }
}

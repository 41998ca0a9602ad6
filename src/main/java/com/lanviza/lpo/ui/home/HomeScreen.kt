/*
 * Draws the events home page: a header with profile and notification buttons, region tabs and a
 * list of event cards. HomeScreen follows the view model's state and shows a spinner, an error
 * with retry, or the loaded events. The three region lists, in the order lpo, spb, rf, are picked
 * by the saved tab index. The unread badge comes from NotificationCacheManager, read at first
 * composition and again on every resume through a lifecycle observer. Tapping a card turns its URL
 * into a slug with slugFromUrl and passes that to onEventClick; NotificationsScreen uses the same
 * function, and EventBadges is also drawn by the single event page.
 */
package com.lanviza.lpo.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.data.NotificationCacheManager
import com.lanviza.lpo.network.EventItem
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onAccountClick: () -> Unit,
    onNotificationsClick: () -> Unit,
    onEventClick: (String) -> Unit
) {
    val homeState by viewModel.homeState.collectAsState()
    val context = LocalContext.current
    // Remembered, so the same manager instance is kept across recompositions instead of being
    // built on each one.
    val cacheManager = remember { NotificationCacheManager(context) }
    // This read happens once; after that, only the resume observer below changes the value.
    var hasUnread by remember { mutableStateOf(cacheManager.hasUnreadNotifications()) }
    // Index into lpo, spb, rf; kept across configuration changes.
    var selectedRegion by rememberSaveable { mutableIntStateOf(0) }

    // The unread mark is re-read every time the screen is resumed, e.g. after returning from
    // the notifications screen, which marks everything as read.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets its own observer, and onDispose removes it
    // so the old lifecycle stops calling into a screen that is gone.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Assigning the state is what recomposes the bell, so a changed cache shows up
                // without any other trigger.
                hasUnread = cacheManager.hasUnreadNotifications()
            }
        }
        // A lifecycle that is already resumed replays the missed events to a new observer, so
        // ON_RESUME also fires once right after registering.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Column(modifier = Modifier.fillMaxSize().background(LpoBackground)) {
        // Шапка: заголовок, профиль и колокольчик
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take all the space left over, pushing the two icon buttons
            // to the end of the row.
            Text(
                "Мероприятия",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onAccountClick) {
                Icon(Icons.Filled.AccountCircle, contentDescription = "Профиль", tint = Color.Black)
            }
            IconButton(onClick = onNotificationsClick) {
                // The badge slot stays empty while hasUnread is false, so the bell shows no dot.
                BadgedBox(badge = {
                    if (hasUnread) {
                        Badge(
                            containerColor = LpoAccent,
                            modifier = Modifier.semantics { contentDescription = "Есть непрочитанные" }
                        )
                    }
                }) {
                    Icon(Icons.Filled.Notifications, contentDescription = "Уведомления", tint = Color.Black)
                }
            }
        }

        // The local val allows smart casts; retry calls fetchEvents, which first puts the state
        // back to Loading.
        when (val state = homeState) {
            is HomeState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LpoAccent)
            }
            is HomeState.Error -> ErrorWithRetry(state.message, { viewModel.fetchEvents() }, ComposableSingletonsHomeScreenKt.retryButtonContent)
            is HomeState.Success -> {
                // The list order defines the tab indices: 0 is lpo, 1 is spb, 2 is rf, so
                // selectedRegion must stay within 0 to 2.
                val regions = listOf(state.events.lpo, state.events.spb, state.events.rf)
                // The region is picked before the tabs are drawn, e.g. selectedRegion 1 lists
                // state.events.spb.events below.
                val region = regions[selectedRegion]

                // Выбор региона
                TabRow(
                    selectedTabIndex = selectedRegion,
                    containerColor = LpoBackground,
                    contentColor = LpoAccent,
                    indicator = { tabPositions ->
                        TabRowDefaults.SecondaryIndicator(
                            modifier = Modifier.tabIndicatorOffset(tabPositions[selectedRegion]),
                            color = LpoAccent
                        )
                    }
                ) {
                    // There is one tab per region, titled from the region's own title and bold
                    // only when selected; a click only changes the saved index.
                    regions.forEachIndexed { index, item ->
                        Tab(
                            selected = selectedRegion == index,
                            onClick = { selectedRegion = index },
                            selectedContentColor = LpoAccent,
                            unselectedContentColor = Color.Gray,
                            text = { Text(item.title, fontWeight = if (selectedRegion == index) FontWeight.Bold else FontWeight.Normal) }
                        )
                    }
                }

                // The list fills the rest of the column below the header and the tabs.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The heading item comes first in every region, so an empty region shows the
                    // heading followed by the empty text.
                    item(content = ComposableSingletonsHomeScreenKt.soonTitle)
                    if (region.events.isEmpty()) {
                        item(content = ComposableSingletonsHomeScreenKt.emptyEventsText)
                    } else {
                        items(region.events) { event ->
                            EventCard(event = event, onClick = { onEventClick(slugFromUrl(event.eventUrl)) })
                        }
                    }
                }
            }
        }
    }
}

// The segment after "event/", as in MainActivity: "https://host/event/festival-2026/" -> "festival-2026"
fun slugFromUrl(url: String): String = url.substringAfter("event/").substringBefore("/").substringBefore("?")

// Карточка мероприятия: обложка, бейдж, возраст, название, дата и место
@Composable
private fun EventCard(event: EventItem, onClick: () -> Unit) {
    // The whole card is clickable, not just the title.
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column {
            // A cover is drawn for every card at a fixed 180 dp height and cropped to fill it.
            AsyncImage(
                model = event.imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(180.dp),
                contentScale = ContentScale.Crop
            )
            Column(modifier = Modifier.padding(16.dp)) {
                EventBadges(event.badge, event.ageClass)
                Spacer(Modifier.height(8.dp))
                Text(event.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = Color.Black)
                Spacer(Modifier.height(4.dp))
                // Date and year are joined with a single space, so an empty year leaves a trailing
                // space.
                Text("${event.date} ${event.year}", style = MaterialTheme.typography.bodyMedium, color = Color.DarkGray)
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.LocationOn, contentDescription = null, tint = Color.Gray, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(event.location, style = MaterialTheme.typography.bodyMedium, color = Color.Gray)
                }
            }
        }
    }
}

// Бейдж и возрастной класс мероприятия (список и страница мероприятия)
@Composable
internal fun EventBadges(badge: String, ageClass: String) {
    // The spacer belongs to the badge, so when the badge is blank the age class starts at the left
    // edge with no gap; when both are blank the row is empty.
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (badge.isNotBlank()) {
            Text(
                badge,
                color = Color.White,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .background(LpoAccent, RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
            Spacer(Modifier.width(8.dp))
        }
        // The age class is outlined in the accent colour while the badge above is filled with it,
        // so the two stay distinguishable.
        if (ageClass.isNotBlank()) {
            Text(
                ageClass,
                color = LpoAccent,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .border(BorderStroke(1.dp, LpoAccent), RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
        }
    }
}

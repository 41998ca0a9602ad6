/*
 * Renders the event schedule screen: it collects the view model's state and shows a spinner, an
 * error with a retry button, a placeholder for an empty schedule, or day tabs with event cards.
 * ScheduleContent keeps a Moscow-zone clock that refreshes every ten seconds and uses it once to
 * choose the starting day. For each event it calls getEventStatus with the day's date, the event's
 * times and the following event's start. ScheduleEventCard turns the resulting status into
 * opacity, elevation, background, text colors and a "now" badge.
 */
package com.lanviza.lpo.ui.schedule

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanviza.lpo.network.ScheduleDay
import com.lanviza.lpo.network.ScheduleEvent
import com.lanviza.lpo.ui.theme.LpoBackground
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/**
 * MainRed tints the loading spinner, the retry button and the tab indicator. CurrentGreen marks
 * the running event's clock icon, time and badge.
 */
val MainRed = Color(0xFF740000)
val CurrentGreen = Color(0xFF10B981)
val TextMain = Color(0xFF111111)
val TextSub = Color(0xFF666666)

/**
 * Fills the card of a mythic event that is not yet past; the card uses light text on this dark
 * gradient.
 */
val MythicGradient = Brush.linearGradient(
    listOf(Color(0xFF4338CA), Color(0xFF7C3AED), Color(0xFFDB2777))
)
/**
 * Used only for a current event that is not mythic, because the mythic check comes first in the
 * card's background choice.
 */
val CurrentEventGradient = Brush.verticalGradient(
    listOf(Color(0xFFF0FDF4), Color.White)
)

@Composable
fun ScheduleScreen(viewModel: ScheduleViewModel, onNavigateBack: () -> Unit) {
    // collectAsState recomposes the screen whenever the view model emits a new state, for example
    // after a retry.
    val uiState by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Расписание", fontWeight = FontWeight.ExtraBold, fontSize = 24.sp) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Text("←", fontSize = 24.sp, color = Color.Black) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // Binding the state to a local lets the branches smart-cast it, so they can read
            // message and data.
            when (val state = uiState) {
                is ScheduleState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MainRed) }
                is ScheduleState.Error -> Column(Modifier.fillMaxSize().padding(32.dp), Arrangement.Center, Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Schedule, null, Modifier.size(80.dp), tint = Color.LightGray)
                    Spacer(Modifier.height(16.dp))
                    Text(state.message, color = Color.Gray, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(24.dp))
                    // The retry only asks the view model to fetch again; the screen then follows
                    // whatever state that emits, starting with Loading if the view model sets it.
                    Button(onClick = { viewModel.fetchSchedule() }, colors = ButtonDefaults.buttonColors(containerColor = MainRed)) { Text("Повторить") }
                }
                is ScheduleState.Success -> {
                    val contentState = state.data
                    val schedule = contentState.schedule

                    // This check keeps an empty list away from ScheduleContent, whose single-day
                    // branch calls days.first().
                    if (schedule.isEmpty()) {
                        Column(
                            modifier = Modifier.fillMaxSize().padding(32.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(Icons.Default.Schedule, null, Modifier.size(80.dp), tint = Color.LightGray)
                            Spacer(Modifier.height(16.dp))
                            Text("Скоро будет", color = Color.Black, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "Расписание для этого мероприятия еще формируется. Загляните сюда чуть позже!",
                                color = Color.Gray,
                                fontSize = 16.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        ScheduleContent(schedule)
                    }
                }
            }
        }
    }
}

@Composable
fun ScheduleContent(days: List<ScheduleDay>) {

    // The clock lives in remembered state. The Unit-keyed effect starts one loop per entry into
    // composition, and that loop is cancelled when the composable leaves. Each assignment triggers
    // a recomposition that recomputes every card's status, so cards move from FUTURE to CURRENT to
    // PAST at most about ten seconds late.
    var currentMskTime by remember { mutableStateOf(getMskTime()) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(10_000)
            currentMskTime = getMskTime()
        }
    }

    // Both values are remembered, so the default day is picked only on the first composition.
    // Later clock ticks never override a tab the user has tapped.
    var selectedIndex by remember { mutableIntStateOf(0) }
    var isInitialized by remember { mutableStateOf(false) }

    // todayStr is in ISO year-month-day form, so plain string equality and string > match calendar
    // order only when dayDate uses the same zero-padded format. The choice order is: today's day,
    // then the first later day in list order, then the last day, which covers a schedule that is
    // already over. maxOf keeps the index at 0 if lastIndex is -1.
    if (!isInitialized) {
        val todayStr = currentMskTime.toLocalDate().toString()
        val exactMatchIndex = days.indexOfFirst { it.dayDate == todayStr }
        val futureMatchIndex = days.indexOfFirst { it.dayDate != null && it.dayDate > todayStr }
        selectedIndex = when {
            exactMatchIndex != -1 -> exactMatchIndex
            futureMatchIndex != -1 -> futureMatchIndex
            else -> maxOf(0, days.lastIndex)
        }
        isInitialized = true
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        // Tabs appear only for two or more days. A single day gets its title as a heading instead,
        // and selectedIndex is then 0.
        if (days.size > 1) {
            // The indicator indexes tabPositions with selectedIndex. That index comes from a tab
            // click or from the initial choice above, so it falls inside the days that the tabs
            // were built from.
            ScrollableTabRow(
                selectedTabIndex = selectedIndex,
                containerColor = LpoBackground,
                edgePadding = 16.dp,
                indicator = { tabPositions ->
                    TabRowDefaults.Indicator(
                        modifier = Modifier
                            .tabIndicatorOffset(tabPositions[selectedIndex])
                            .padding(horizontal = 16.dp)
                            .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)),
                        height = 4.dp,
                        color = MainRed
                    )
                },
                divider = { Divider(color = Color.LightGray.copy(alpha = 0.5f)) }
            ) {
                // A click only sets selectedIndex. That moves the indicator and also swaps the
                // event list below, which reads the same index.
                days.forEachIndexed { index, day ->
                    val isSelected = selectedIndex == index
                    Tab(
                        selected = isSelected,
                        onClick = { selectedIndex = index },
                        text = {
                            Text(
                                text = day.dayTitle,
                                color = if (isSelected) Color.Black else Color.Gray,
                                style = MaterialTheme.typography.titleLarge,
                                fontSize = 24.sp,
                                fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.Medium
                            )
                        }
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
        } else {
            Text(
                text = days.first().dayTitle,
                style = MaterialTheme.typography.titleLarge,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black,
                color = TextMain,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 0.dp)
            )
        }

        // getOrNull skips the list rather than throwing if the remembered index is past the end of
        // a later, shorter days list.
        days.getOrNull(selectedIndex)?.let { activeDay ->
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The item index is needed to find the following event. Statuses are not stored;
                // they are recomputed from currentMskTime on every recomposition.
                itemsIndexed(activeDay.events) { index, event ->

                    // Without an end time, the next event's start closes this one
                    val status = getEventStatus(
                        currentMsk = currentMskTime,
                        dayDateStr = activeDay.dayDate,
                        startTimeStr = event.time,
                        endTimeStr = event.endTime,
                        nextStartTimeStr = activeDay.events.getOrNull(index + 1)?.time
                    )

                    ScheduleEventCard(event = event, status = status)
                }
            }
        }
    }
}

@Composable
fun ScheduleEventCard(event: ScheduleEvent, status: EventStatus) {
    val isMythic = event.mythic
    val isPast = status == EventStatus.PAST
    val isCurrent = status == EventStatus.CURRENT

    val infiniteTransition = rememberInfiniteTransition()
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // With no end time the card shows only the start, such as "10:00". Otherwise it shows a range
    // joined by an en dash, such as "10:00 – 11:30".
    val displayTime = if (event.endTime.isNullOrEmpty()) {
        event.time
    } else {
        "${event.time} – ${event.endTime}"
    }

    // Alpha is applied to the whole card, so past cards fade to 60 percent, text included. Only a
    // current card is raised to 8 dp.
    val cardAlpha = if (isPast) 0.6f else 1f
    val cardElevation = if (isCurrent) 8.dp else 2.dp

    // A mythic event keeps its gradient even while current. A past mythic event falls through to
    // plain white. The white case is a two-stop gradient of one color, so that every branch yields
    // a Brush for background().
    val cardBackground = when {
        isMythic && !isPast -> MythicGradient
        isCurrent -> CurrentEventGradient
        else -> Brush.verticalGradient(listOf(Color.White, Color.White))
    }

    // Light text is used only on the mythic gradient. Once the event is past, its card is white
    // again, so the text returns to black and dark gray.
    val titleColor = if (isMythic && !isPast) Color.White else Color.Black
    val subTextColor = if (isMythic && !isPast) Color.White.copy(alpha = 0.8f) else Color.DarkGray

    val borderColor = when {
        isMythic -> Color.Transparent
        isCurrent -> CurrentGreen.copy(alpha = 0.5f)
        else -> Color.Transparent
    }

    Card(
        elevation = CardDefaults.cardElevation(defaultElevation = cardElevation),
        shape = RoundedCornerShape(20.dp),
        modifier = Modifier.fillMaxWidth().alpha(cardAlpha)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().background(brush = cardBackground).padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Green is reserved for current non-mythic cards. On a mythic card the icon
                    // and time use the translucent white of subTextColor so they stay readable.
                    Icon(
                        imageVector = Icons.Default.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (isCurrent && !isMythic) CurrentGreen else subTextColor
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        displayTime,
                        style = MaterialTheme.typography.titleLarge,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (isCurrent && !isMythic) CurrentGreen else subTextColor
                    )
                }

                // The badge appears for every current event, mythic ones included.
                if (isCurrent) {
                    Box(
                        modifier = Modifier.background(color = CurrentGreen.copy(alpha = 1f), shape = RoundedCornerShape(6.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("ИДЕТ СЕЙЧАС", style = MaterialTheme.typography.labelLarge, fontSize = 16.sp, color = Color.White, fontWeight = FontWeight.Black)
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Text(event.title, style = MaterialTheme.typography.titleLarge, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = titleColor, lineHeight = 24.sp)
            Spacer(Modifier.height(8.dp))
            Text(event.desc, fontSize = 14.sp, color = subTextColor, lineHeight = 20.sp)
        }
    }
}

/**
 * The clock is read in the Europe/Moscow zone whatever the device's zone is, so the schedule's
 * times are treated as Moscow times.
 */
fun getMskTime(): LocalDateTime = LocalDateTime.now(ZoneId.of("Europe/Moscow"))

fun getEventStatus(
    currentMsk: LocalDateTime,
    dayDateStr: String?,
    startTimeStr: String,
    endTimeStr: String?,
    nextStartTimeStr: String?
): EventStatus {
    // Any parse failure is caught at the end and reported as FUTURE, the same result as a missing
    // date. A malformed entry therefore looks upcoming rather than crashing the list.
    // LocalTime.parse accepts forms such as "10:00" or "10:00:30".
    try {
        if (dayDateStr.isNullOrEmpty()) return EventStatus.FUTURE

        val date = LocalDate.parse(dayDateStr, DateTimeFormatter.ISO_LOCAL_DATE)
        val startTime = LocalTime.parse(startTimeStr)

        // The end is chosen in this order: the explicit end time, then the next event's start,
        // then one hour after the start. For example, a 10:00 event followed by one at 11:30 runs
        // until 11:30.
        val endTime = when {
            !endTimeStr.isNullOrEmpty() -> LocalTime.parse(endTimeStr)
            !nextStartTimeStr.isNullOrEmpty() -> LocalTime.parse(nextStartTimeStr)
            else -> startTime.plusHours(1)
        }

        val startDateTime = LocalDateTime.of(date, startTime)
        var endDateTime = LocalDateTime.of(date, endTime)

        // An end time earlier than the start is taken to cross midnight. For example, 23:00 to
        // 01:00 ends at 01:00 the next day. So does a fallback of 23:30 plus one hour, which wraps
        // to 00:30. An end equal to the start is not moved, so that event is never current.
        if (endTime.isBefore(startTime)) endDateTime = endDateTime.plusDays(1)

        // The end bound is exclusive and the start bound is inclusive. With 10:00 to 11:30, the
        // status is CURRENT at exactly 10:00 and also at 11:29, and it becomes PAST at 11:30.
        return when {
            currentMsk.isAfter(endDateTime) || currentMsk.isEqual(endDateTime) -> EventStatus.PAST
            currentMsk.isBefore(startDateTime) -> EventStatus.FUTURE
            else -> EventStatus.CURRENT
        }
    } catch (e: Exception) { return EventStatus.FUTURE }
}

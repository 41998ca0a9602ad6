/*
 * Builds the home dashboard as one of three views: an offline screen, a loading spinner, or a
 * scrollable page with a stories pager on top and a rounded content sheet overlapping it.
 * DashboardScreen owns a single ScrollState and hands it to StoriesHeader, which reads it to fade
 * the pager to white. A NestedScrollConnection uses the same threshold to snap the scroll either
 * to the top or to where the sheet meets the status bar, and that threshold also switches the
 * status bar icon colour. Event sections and ticket QR sheets are chosen from the event
 * parameters, the cached ticket and two local flags, while DashboardMenuCard draws the square menu
 * tiles.
 */
package com.lanviza.lpo.ui.dashboard

import android.app.Activity
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import coil.compose.AsyncImage
import com.lanviza.lpo.data.TicketCacheManager
import com.lanviza.lpo.network.EventApplyState
import com.lanviza.lpo.network.EventStatus
import com.lanviza.lpo.network.StoryModel
import com.lanviza.lpo.ui.account.ApplicationStatusCard
import com.lanviza.lpo.ui.account.TicketQrSheet
import com.lanviza.lpo.ui.event.EventApplySection
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground
import kotlinx.coroutines.launch

/**
 * Gets all its data through parameters and reports every action through callbacks; the only state
 * it keeps itself is the scroll position and the two QR sheet flags.
 */
@Composable
fun DashboardScreen(
    displayName: String,
    isProfileLoading: Boolean,
    isEventLoading: Boolean,
    isOffline: Boolean,
    activeEventStatus: EventStatus?,
    activeEventApplyState: EventApplyState?,
    stories: List<StoryModel>,
    onNavigateToProfile: () -> Unit,
    onNavigateToEvent: () -> Unit,
    onNavigateToEventSlug: (String) -> Unit,
    onNavigateToSchedule: () -> Unit,
    onNavigateToInfo: () -> Unit,
    onNavigateToBar: () -> Unit,
    onInitPayment: (Double) -> Unit,
    onCheckPayment: () -> Unit,
    onCancelPayment: () -> Unit,
    onApplySubmit: (Int, List<Uri>) -> Unit,
    onRefreshData: () -> Unit
) {
    val context = LocalContext.current
    // Remembered for the life of this composition; hasTicket and getQrData are read again on each
    // recomposition of the offline branch.
    val cacheManager = remember { TicketCacheManager(context) }
    // Separate from the offline flag because the offline branch returns early, so the sheet at the
    // end of this function is never reached while offline.
    val showTicketQrDialog = remember { mutableStateOf(false) }
    val showOfflineTicketQr = remember { mutableStateOf(false) }

    // Keyed on Unit, so the refresh runs once when the screen enters composition rather than on
    // every recomposition; the retry button calls the same callback by hand.
    LaunchedEffect(Unit) {
        onRefreshData()
    }

    // Checked before the loading flags, so the offline view wins even while loading is reported.
    if (isOffline) {
        Box(
            modifier = Modifier.fillMaxSize().background(LpoBackground).padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Filled.SignalWifiOff,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = LpoAccent
                )
                Spacer(Modifier.height(16.dp))
                Text("Упс! Нет интернета", fontSize = 36.sp, fontWeight = FontWeight.Bold, color = Color.Black, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(8.dp))
                Text("Приложение опирается на актуальную информацию с сайта, поэтому большинство функций сейчас недоступны.", color = Color.Gray, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(32.dp))

                Button(onClick = onRefreshData) {
                    Text("Повторить")
                }

                // The saved ticket button appears only when the cache reports a ticket, so it can
                // be opened without a network.
                if (cacheManager.hasTicket()) {
                    Spacer(Modifier.height(16.dp))
                    OutlinedButton(
                        onClick = { showOfflineTicketQr.value = true },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = LpoAccent),
                        border = BorderStroke(1.dp, LpoAccent)
                    ) {
                        Text("Показать сохранённый билет")
                    }
                }
            }
            if (showOfflineTicketQr.value) {
                // A null from the cache becomes an empty string passed to the sheet.
                val cachedTicket = cacheManager.getQrData() ?: ""
                TicketQrSheet(qrData = cachedTicket, onDismiss = { showOfflineTicketQr.value = false })
            }
        }
        // The early return keeps the scroll state, the status bar effect and the snap logic out of
        // composition until the device is online and loading has finished.
        return
    }

    // Either loading flag alone is enough to show the spinner in place of the whole page.
    if (isProfileLoading || isEventLoading) {
        Box(modifier = Modifier.fillMaxSize().background(LpoBackground), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = LpoAccent)
        }
        return
    }

    val scrollState = rememberScrollState()
    // The header is a fixed 680dp tall and the sheet starts 32dp above its bottom edge, so the
    // sheet's top lies 648dp down the scroll content.
    val storyHeight = 680.dp
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.dp
    val overlap = 32.dp

    val density = LocalDensity.current
    val statusBarHeightPx = WindowInsets.statusBars.getTop(density)

    // Scroll offset at which the content sheet reaches the status bar, minus a 20px margin.
    val snapThresholdPx = remember(density, statusBarHeightPx) {
        // Example at density 3 with a 72px status bar: 648dp is 1944px, and 1944 - 72 - 20 gives a
        // threshold of 1852px.
        with(density) { (storyHeight - overlap).toPx() } - statusBarHeightPx - 20f
    }

    // derivedStateOf makes readers recompose only when the boolean flips, not on every scrolled
    // pixel; with a 1852px threshold it turns true past 926px.
    val isScrolledPastThreshold by remember(snapThresholdPx) {
        derivedStateOf {
            // A zero or negative threshold, which a tall status bar could cause, would make the
            // ratio meaningless, so it counts as never scrolled past.
            if (snapThresholdPx <= 0f) false
            else scrollState.value / snapThresholdPx > 0.5f
        }
    }

    val view = LocalView.current
    // Layout previews run in edit mode with no real Activity, and the cast below would fail there.
    if (!view.isInEditMode) {
        LaunchedEffect(isScrolledPastThreshold) {
            // Assumes the view's context is an Activity.
            val window = (view.context as Activity).window
            val windowInsetsController = WindowCompat.getInsetsController(window, view)
            // Light status bars means dark icons, which suit the white sheet once it covers more
            // than half the way up; over the dark header the icons stay light.
            windowInsetsController.isAppearanceLightStatusBars = isScrolledPastThreshold
        }
    }

    val coroutineScope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current

    // Rebuilt when the threshold changes, so its checks always compare against the current value.
    val nestedScrollConnection = remember(snapThresholdPx) {
        object : NestedScrollConnection {
            /**
             * The modifier order makes this connection the parent of the column's scroll, so it
             * sees every drag delta first.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val currentValue = scrollState.value
                // Once the sheet is at or past the threshold, an upward drag (negative y) is
                // consumed here in full and the column does not scroll further by dragging.
                // Downward drags always pass through.
                if (available.y < 0 && currentValue >= snapThresholdPx) {
                    return available
                }
                return Offset.Zero
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                return super.onPostScroll(consumed, available, source)
            }

            /**
             * Only flings that start strictly between the top and the threshold are redirected; at
             * either end the default handling applies.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                val currentValue = scrollState.value.toFloat()
                if (currentValue <= 0f || currentValue >= snapThresholdPx) {
                    return super.onPreFling(available)
                }

                // Example with a 1852px threshold: velocity -500 goes to 1852 and +300 goes to 0;
                // with a weak fling, position 700 is above 1852/3 ≈ 617 and goes to 1852, while
                // 500 goes to 0.
                val target = when {
                    available.y < -200f -> snapThresholdPx.toInt() // Toss toward snap
                    available.y > 200f -> 0                        // Scroll down back to top
                    currentValue > snapThresholdPx / 3f -> snapThresholdPx.toInt() // Near snap
                    else -> 0                                      // Near start
                }

                // The animation runs in the composition's scope so it outlives this callback;
                // returning all the velocity stops verticalScroll from running its own fling on
                // top of the snap.
                coroutineScope.launch {
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    scrollState.animateScrollTo(target)
                }
                return available
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                return super.onPostFling(consumed, available)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Without stories there is no header to snap against, so the connection is left off.
        Column(
            modifier = Modifier
                .fillMaxSize()
                // The snap is sized for the stories header: without it the column scrolls freely.
                .then(if (stories.isNotEmpty()) Modifier.nestedScroll(nestedScrollConnection) else Modifier)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                if (stories.isNotEmpty()) {
                    // Moving the header down by half the scroll offset makes it move up at half
                    // speed; at a scroll of 400px it has moved up only 200px on screen.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(storyHeight)
                            .graphicsLayer { translationY = scrollState.value * 0.5f },
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Receives the same scroll state and threshold so its fade reaches full
                        // white exactly where the snap stops.
                        StoriesHeader(
                            stories = stories,
                            scrollState = scrollState,
                            snapOffsetPx = snapThresholdPx,
                            onNavigateToEventSlug = onNavigateToEventSlug
                        )

                        Text(
                            text = "",
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .statusBarsPadding()
                                .padding(horizontal = 20.dp, vertical = 16.dp),
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineLarge,
                        )
                    }
                }

                // Padding comes before clip and background, so the rounded white sheet begins 32dp
                // inside the header; the minimum height keeps the sheet at least one screen tall
                // even with little content.
                Column(
                    modifier = Modifier
                        .padding(top = if (stories.isNotEmpty()) storyHeight - overlap else 0.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp))
                        .background(LpoBackground)
                        .defaultMinSize(minHeight = screenHeightDp)
                        .padding(horizontal = 20.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Привет, $displayName! 🐾",
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineLarge,
                    )
                    Spacer(modifier = Modifier.height(24.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        DashboardMenuCard(
                            title = "Профиль",
                            icon = Icons.Filled.Person,
                            color = LpoAccent,
                            modifier = Modifier.weight(1f),
                            onClick = { onNavigateToProfile() }
                        )

                        // Only an explicit true counts, so a missing status is treated as unpaid
                        // and the tile opens the event page rather than the schedule.
                        val isPaidEvent = activeEventStatus?.isPaid == true

                        DashboardMenuCard(
                            title = if (isPaidEvent) "Расписание" else "Афиша",
                            icon = if (isPaidEvent) Icons.Filled.Schedule else Icons.Filled.Event,
                            color = LpoAccent,
                            modifier = Modifier.weight(1f),
                            isHighlight = isPaidEvent,
                            onClick = { if (isPaidEvent) onNavigateToSchedule() else onNavigateToEvent() }
                        )

                        DashboardMenuCard(
                            title = "Инфо",
                            icon = Icons.Filled.Info,
                            color = LpoAccent,
                            modifier = Modifier.weight(1f),
                            onClick = { onNavigateToInfo() }
                        )
                    }

                    // The bar button needs both the active flag and a barMode equal to "orders".
                    if (activeEventStatus?.isBarActive == true && activeEventStatus.barMode == "orders") {
                        Spacer(modifier = Modifier.height(16.dp))
                        Button(
                            onClick = onNavigateToBar,
                            modifier = Modifier.fillMaxWidth().height(72.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9800)),
                            contentPadding = PaddingValues(0.dp)
                        ) {
                            Text("Бар")
                        }
                    }

                    // Either source alone is enough to show the event area, and when both are
                    // present the status card and the apply section appear one after the other.
                    val hasEvent = activeEventStatus != null || activeEventApplyState != null

                    if (!hasEvent) {
                        Spacer(modifier = Modifier.height(200.dp))
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                "Как только ЛПО анонсирует новое мероприятие, этот экран наполнится полезными функциями и информацией",
                                color = Color.Gray, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium
                            )
                        }
                    } else {
                        // 🔥 Вывод конкретного названия мероприятия
                        val eventName = activeEventStatus?.eventName ?: ""
                        Spacer(modifier = Modifier.height(32.dp))
                        Text(
                            text = if (eventName.isNotBlank()) "Предстоящее мероприятие:\n$eventName" else "Предстоящее мероприятие:",
                            modifier = Modifier.padding(bottom = 16.dp),
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 28.sp,
                            style = MaterialTheme.typography.titleLarge,
                        )

                        if (activeEventStatus != null) {
                            // A paid status without QR data shows no ticket button.
                            if (activeEventStatus.isPaid && activeEventStatus.ticketQrData != null) {
                                Button(
                                    onClick = { showTicketQrDialog.value = true },
                                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7A0000)),
                                    contentPadding = PaddingValues(16.dp)
                                ) {
                                    Text("Показать билет")
                                }
                            }
                            ApplicationStatusCard(activeEventStatus, onInitPayment, onCheckPayment, onCancelPayment)
                        }

                        if (activeEventApplyState != null) {
                            EventApplySection(activeEventApplyState, onNavigateToProfile, onApplySubmit)
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }
    }

    // Read at each recomposition, so the sheet is drawn only while the flag is set and the current
    // status still carries QR data; it sits outside the scrolling Box so it is not moved by the
    // scroll.
    val currentTicketQr = activeEventStatus?.ticketQrData
    if (showTicketQrDialog.value && currentTicketQr != null) {
        TicketQrSheet(qrData = currentTicketQr, onDismiss = { showTicketQrDialog.value = false })
    }
}

/**
 * Pages through the stories, moving on automatically every 5 seconds while a per-page progress
 * value fills the active pill indicator.
 */
@Composable
fun StoriesHeader(
    stories: List<StoryModel>,
    scrollState: ScrollState,
    snapOffsetPx: Float,
    onNavigateToEventSlug: (String) -> Unit
) {
    // The page count lambda reads stories.size, so the pager follows changes to the list's size.
    val pagerState = rememberPagerState(pageCount = { stories.size })
    val scope = rememberCoroutineScope()

    // Holds the current page's progress from 0 to 1; the auto-advance timer writes it and the
    // selected indicator reads it.
    val progress = remember { Animatable(0f) }
    val uriHandler = LocalUriHandler.current

    // The state object itself goes to detectStoryTaps, while isPaused reads and writes the same
    // state here.
    val pauseState = remember { mutableStateOf(false) }
    var isPaused by pauseState
    val currentPage = pagerState.currentPage

    // A page change, whether by swipe or by auto-advance, restarts progress at zero and clears any
    // pause.
    LaunchedEffect(currentPage) {
        progress.snapTo(0f)
        isPaused = false
    }

    // Keyed on page and pause, so pausing cancels the running animation and leaves progress where
    // it stopped; unpausing relaunches the effect and continues from that point.
    LaunchedEffect(currentPage, isPaused) {
        // With one story or none there is no timer, so progress stays at zero.
        if (stories.size <= 1 || isPaused) return@LaunchedEffect

        val duration = 5000
        // The tween covers only the time left: at progress 0.4 it runs 5000 × 0.6 = 3000ms,
        // keeping the fill at a steady rate after a pause.
        val remaining = (duration * (1f - progress.value)).toInt()
        if (remaining > 0) {
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = remaining, easing = LinearEasing)
            )
        }
        // Advances only after a full run and while the user is not dragging the pager; the modulo
        // wraps from the last page to the first, so with 5 stories page 4 goes to 0.
        if (progress.value >= 1f && !pagerState.isScrollInProgress) {
            val nextPage = (pagerState.currentPage + 1) % stories.size
            // Launched in the remembered scope because the page change would cancel this effect,
            // which is keyed on currentPage, partway through the scroll.
            scope.launch {
                pagerState.animateScrollToPage(nextPage)
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            val item = stories[page]

            // Each page's tap detector is started with that page's item, so taps act on the story
            // being shown.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) { detectStoryTaps(pauseState, item, onNavigateToEventSlug, uriHandler) },
                contentAlignment = Alignment.TopStart
            ) {
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Smooth background fade
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithContent {
                            // Example with a 1852px threshold: a scroll of 926px gives fraction
                            // 0.5, a gradient alpha of 0.4 and a 50% white overlay; from 1852px on
                            // the page is fully white.
                            val fraction = if (snapOffsetPx > 0) {
                                (scrollState.value / snapOffsetPx).coerceIn(0f, 1f)
                            } else 0f

                            // The dark gradient starts 400px from the top and fades away as the
                            // white overlay grows, so it is skipped entirely at full scroll.
                            val blackGradientAlpha = (1f - fraction) * 0.8f
                            if (blackGradientAlpha > 0f) {
                                drawRect(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = blackGradientAlpha)),
                                        startY = 400f
                                    )
                                )
                            }

                            if (fraction > 0f) {
                                drawRect(color = Color.White.copy(alpha = fraction))
                            }
                        }
                )

                // Text positioned safely just above indicators
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(20.dp)
                        .padding(bottom = 48.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The subtitle and its spacer are left out when it is empty, so the title
                    // moves down next to the indicators.
                    if (item.subtitle.isNotEmpty()) {
                        Text(
                            text = item.subtitle,
                            color = Color.White.copy(alpha = 0.9f),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(Modifier.height(10.dp))
                    }
                    Text(
                        text = item.title,
                        color = Color.White,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 40.sp,
                        style = MaterialTheme.typography.headlineLarge,
                    )
                }
            }
        }

        // Pill indicators
        Row(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 48.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One pill per story; the selected pill widens from 6dp to 40dp and gets a lighter
            // track behind its fill.
            repeat(stories.size) { iteration ->
                val isSelected = pagerState.currentPage == iteration

                val width by animateDpAsState(
                    targetValue = if (isSelected) 40.dp else 6.dp,
                    label = "indicator_width"
                )

                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .height(6.dp)
                        .width(width)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = if (isSelected) 0.3f else 0.5f))
                ) {
                    if (isSelected) {
                        // The fill's width is progress.value as a fraction of the pill, so reading
                        // it here recomposes the indicator on each animation frame.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(progress.value)
                                .clip(CircleShape)
                                .background(Color.White)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a square, clickable menu tile with a tinted icon badge above its title.
 */
@Composable
fun DashboardMenuCard(
    title: String,
    icon: ImageVector,
    color: Color,
    modifier: Modifier = Modifier,
    isHighlight: Boolean = false,
    onClick: () -> Unit
) {
    // The highlight colour replaces the passed colour for both the icon tint and its faint
    // background.
    val finalColor = if (isHighlight) Color(0xFF2ECC71) else color

    // With the caller's weight, aspectRatio(1f) turns equal widths into equal squares; clipping
    // before clickable keeps the press ripple inside the rounded corners.
    Card(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .clickable { onClick() },
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(finalColor.copy(alpha = 0.1f), RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Icon(imageVector = icon, contentDescription = title, modifier = Modifier.size(28.dp), tint = finalColor)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = title, color = Color.DarkGray, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 16.sp)
        }
    }
}

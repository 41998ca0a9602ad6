/*
 * Shows one event, found by its slug, and the result of applying to it. SingleEventScreen collects
 * the view model's event state and asks for the event whenever the slug changes. It turns that
 * state into a spinner, an error with retry, or the event itself, and the title bar stays empty
 * until the event has loaded. An application from the apply section goes up through onApplySubmit
 * and is run by submitApplication in the screen's coroutine scope; its outcome comes back through
 * two state holders that drive a dialog. EventContent lays out the loaded event top to bottom and
 * leaves out any optional part whose data is blank, empty or null.
 */
package com.lanviza.lpo.ui.event

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.network.SingleEventResponse
import com.lanviza.lpo.ui.home.EventBadges
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SingleEventScreen(
    slug: String,
    viewModel: SingleEventViewModel,
    onAccountClick: () -> Unit,
    onBack: () -> Unit
) {
    // Every value the view model emits recomposes the screen with that state.
    val eventState by viewModel.eventState.collectAsState()
    val context = LocalContext.current
    // Coroutines started in this scope are cancelled when the screen leaves composition, which
    // also cancels a submission still in progress.
    val scope = rememberCoroutineScope()
    // Result of submitApplication, shown in a dialog until dismissed.
    val notificationMessage = remember { mutableStateOf("") }
    // Both holders are passed to submitApplication as objects rather than values, so it can set
    // the message and open the dialog after the tap handler has returned.
    val showNotification = remember { mutableStateOf(false) }

    // Keyed on slug, so a new slug loads its event and recomposition does not reload.
    LaunchedEffect(slug) {
        viewModel.fetchEvent(slug)
    }

    // The title reads the event only in the Success state; Loading and Error give an empty string,
    // so the bar shows just the back button.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    val title = (eventState as? EventState.Success)?.event?.title.orEmpty()
                    Text(title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsSingleEventScreenKt.backIcon)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // Copying the delegated state into a local val lets each branch smart-cast it, e.g.
            // state.message in Error. Retry calls fetchEvent directly, because the LaunchedEffect
            // above only runs again when the slug changes.
            when (val state = eventState) {
                is EventState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = LpoAccent)
                }
                is EventState.Error -> ErrorWithRetry(state.message, { viewModel.fetchEvent(slug) }, ComposableSingletonsSingleEventScreenKt.retryButtonContent)
                is EventState.Success -> EventContent(
                    event = state.event,
                    onAccountClick = onAccountClick,
                    onApplySubmit = { ticketId, photos ->
                        scope.launch {
                            // Each submission runs in its own coroutine, and the slug is passed
                            // along with the ticket and photos.
                            submitApplication(ticketId, photos, context, viewModel, slug, notificationMessage, showNotification)
                        }
                    }
                )
            }
        }
    }

    // The dialog sits outside the Scaffold, so it can appear over any of the three states.
    if (showNotification.value) {
        // Dismissing only hides the dialog; the message text is left as it is.
        AlertDialog(
            onDismissRequest = { showNotification.value = false },
            text = { Text(notificationMessage.value, color = Color.Black) },
            confirmButton = {
                TextButton(onClick = { showNotification.value = false }) {
                    Text("OK", color = LpoAccent, fontWeight = FontWeight.Bold)
                }
            },
            containerColor = Color.White
        )
    }
}

// Содержимое мероприятия: обложка, заголовок, детали, описание, соцсети и заявка
@Composable
private fun EventContent(
    event: SingleEventResponse,
    onAccountClick: () -> Unit,
    onApplySubmit: (ticketId: Int, photos: List<Uri>) -> Unit
) {
    // Read once during composition, because composition locals cannot be read inside the click
    // lambdas that open links.
    val uriHandler = LocalUriHandler.current

    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls away
    // with it instead of staying fixed at the edges.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The cover and its spacer go together, so a blank URL leaves no empty gap above the
        // badges.
        if (event.image_url.isNotBlank()) {
            // Crop fills the full width and the fixed 220 dp height, cutting off whatever does not
            // fit the aspect ratio.
            AsyncImage(
                model = event.image_url,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(16.dp))
        }

        // The same badge row as the event cards on the home screen; a blank badge or age class is
        // simply not drawn.
        EventBadges(event.badge, event.age_class)
        Spacer(Modifier.height(8.dp))

        Text(event.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = Color.Black)
        Spacer(Modifier.height(12.dp))

        // The date and location rows are drawn even when their text is empty, unlike the
        // description and extra info below.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CalendarToday, contentDescription = null, tint = Color.Gray, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            Text(event.date, style = MaterialTheme.typography.bodyMedium, color = Color.DarkGray)
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.LocationOn, contentDescription = null, tint = Color.Gray, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(8.dp))
            Text(event.location, style = MaterialTheme.typography.bodyMedium, color = Color.DarkGray)
        }
        Spacer(Modifier.height(16.dp))

        // Описание выводится как обычный текст
        if (event.description.isNotBlank()) {
            Text(event.description, style = MaterialTheme.typography.bodyLarge, color = Color.Black)
            Spacer(Modifier.height(12.dp))
        }
        // Extra info uses the smaller grey style beneath the description and, like it, is shown
        // only when not blank.
        if (event.extra_info.isNotBlank()) {
            Text(event.extra_info, style = MaterialTheme.typography.bodyMedium, color = Color.DarkGray)
            Spacer(Modifier.height(12.dp))
        }

        // Соцсети мероприятия открываются во внешнем приложении
        if (event.socials.isNotEmpty()) {
            // The row scrolls sideways, so any number of social buttons fits on one line, 8 dp
            // apart.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each button is labelled with the network name, and a click hands the raw URL to
                // the platform to open.
                event.socials.forEach { social ->
                    OutlinedButton(
                        onClick = { uriHandler.openUri(social.url) },
                        border = BorderStroke(1.dp, LpoAccent),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = LpoAccent)
                    ) {
                        Text(social.network)
                    }
                }
            }
        }

        // With no apply_state the page ends after the social links; the section reports
        // submissions through the same onApplySubmit the screen passed in.
        event.apply_state?.let {
            EventApplySection(
                state = it,
                onNavigateToProfile = onAccountClick,
                onApplySubmit = onApplySubmit
            )
        }
    }
}

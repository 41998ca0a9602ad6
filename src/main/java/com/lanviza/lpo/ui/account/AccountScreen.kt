/*
 * Personal account screen. It turns AccountViewModel's accountState into one of three views: an
 * error with retry, a full spinner, or AccountContent. During reloads it keeps the last loaded
 * profile on screen with a thin progress bar. The profile is fetched on every ON_RESUME of the
 * hosting lifecycle, and each payment action runs on the screen's coroutine scope with
 * fetchProfile passed as its follow-up. AccountContent keeps no remembered state of its own beyond
 * its scroll position. Its avatar picker, QR sheet flag and API service all come from
 * AccountScreen.
 */
package com.lanviza.lpo.ui.account

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.LpoApiService
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.UserProfileResponse
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground
import kotlinx.coroutines.launch

// Личный кабинет
@Composable
fun AccountScreen(
    viewModel: AccountViewModel,
    onEvents: () -> Unit,
    onEditProfile: () -> Unit,
    onProfileSelected: (Int) -> Unit
) {
    // Each new AccountState value recomposes the Box below and reruns the effect that copies a
    // Success profile.
    val accountState by viewModel.accountState.collectAsState()
    // Used to build the API service, to upload the avatar and for every payment call.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Built once each time this screen enters composition, with an interceptor that reads the
    // stored token; here it is only passed on to the comments section.
    val apiService = remember { RetrofitClient.getApiService(context) }
    // Set by the ticket button and cleared only by the sheet's dismiss; a reload does not reset
    // it.
    var showQrSheet by remember { mutableStateOf(false) }
    // The last loaded profile stays on screen while a reload runs. Swapping it for the spinner
    // would recompose ApplicationStatusCard, whose resume observer then checks the payment and
    // reloads again, over and over, while a payment is pending.
    var lastProfile by remember { mutableStateOf<UserProfileResponse?>(null) }
    // Runs after composition, so the first frame of a Success still reads the profile from the
    // state itself; other states leave the saved copy untouched.
    LaunchedEffect(accountState) {
        (accountState as? AccountState.Success)?.let { lastProfile = it.profile }
    }

    // A picked image goes straight to the avatar upload; cancelling the picker does nothing.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.uploadAvatar(context, uri)
    }

    // The view model outlives this destination, so coming back from the profile settings (or
    // from the bank page) reloads the profile on resume.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer; Compose disposes the returned
    // result when the screen leaves composition or the owner changes.
    DisposableEffect(lifecycleOwner) {
        // ON_RESUME is also delivered when the observer is added to a lifecycle that is already
        // resumed, so this one callback gives the first load as well as every reload.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.fetchProfile()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the DisposableEffect result, built from the same owner and observer that
        // were registered just above.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Box stacks its children, so the progress bar drawn last sits over the top edge of the
    // content.
    Box(modifier = Modifier.fillMaxSize().background(LpoBackground), contentAlignment = Alignment.TopStart) {
        // Copied to a local val so the type checks below can smart-cast it.
        val state = accountState
        // Success shows its own profile, Loading shows lastProfile, and any other state gives
        // null. Example: a reload after returning from settings goes to Loading with lastProfile =
        // P, so P stays visible. The very first Loading has lastProfile = null, so the spinner
        // shows instead.
        val shownProfile = (state as? AccountState.Success)?.profile ?: lastProfile.takeIf { state is AccountState.Loading }
        when {
            // Checked first, so an error replaces the content even when an earlier profile exists;
            // retry simply calls fetchProfile again.
            state is AccountState.Error -> ErrorWithRetry(state.message, { viewModel.fetchProfile() }, ComposableSingletonsAccountScreen.retryButtonLambda)
            // Reached during the first load, or in any state other than Success, Loading and
            // Error.
            shownProfile == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LpoAccent)
            }
            else -> AccountContent(
                profile = shownProfile,
                apiService = apiService,
                showQrSheet = showQrSheet,
                onShowQrSheet = { showQrSheet = it },
                onAvatarClick = { avatarPicker.launch("image/*") },
                onEditProfile = onEditProfile,
                onProfileSelected = onProfileSelected,
                onInitPayment = { amount -> scope.launch { initPayment(context, amount, uriHandler) { viewModel.fetchProfile() } } },
                onCheckPayment = { scope.launch { checkPayment(context) { viewModel.fetchProfile() } } },
                onCancelPayment = { scope.launch { cancelPayment(context) { viewModel.fetchProfile() } } },
                onLogout = {
                    viewModel.logout()
                    onEvents()
                }
            )
        }
        // A reload over the shown profile gets a thin bar instead of the full spinner.
        if (state is AccountState.Loading && shownProfile != null) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = LpoAccent)
        }
    }
}

// The loaded profile. The picker, the scope and the sheet flag live in AccountScreen, so they
// survive an error or the first load replacing this content.
@Composable
private fun AccountContent(
    profile: UserProfileResponse,
    apiService: LpoApiService,
    showQrSheet: Boolean,
    onShowQrSheet: (Boolean) -> Unit,
    onAvatarClick: () -> Unit,
    onEditProfile: () -> Unit,
    onProfileSelected: (Int) -> Unit,
    onInitPayment: (Double) -> Unit,
    onCheckPayment: () -> Unit,
    onCancelPayment: () -> Unit,
    onLogout: () -> Unit
) {
    // The profile scrolls as one column; the QR sheet is placed after it, outside the scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Личный кабинет", color = Color.Black, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            // Opens the profile editor; coming back resumes this screen, which fetches the profile
            // again.
            IconButton(onClick = onEditProfile, content = ComposableSingletonsAccountScreen.settingsIconLambda)
        }
        Spacer(Modifier.height(16.dp))

        // Tapping the avatar launches the image picker owned by AccountScreen.
        ProfileHeader(profile.avatarUrl, profile.displayName, Modifier.clickable { onAvatarClick() })

        Card(
            modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                AccountInfoRow("Логин", profile.username)
                // email may be null or empty; AccountInfoRow shows a dash in both cases.
                AccountInfoRow("E-mail", profile.email)
                AccountInfoRow("Имя на бейдже", profile.badgeName)
                AccountInfoRow("Вид", profile.species)
                // Unlike the rows above, a blank social link hides the whole row instead of
                // showing a dash.
                if (!profile.socialLink.isNullOrBlank()) {
                    AccountInfoRow("Соцсеть", profile.socialLink)
                }
            }
        }

        // Held in a local val so the null check below smart-casts the property.
        val eventStatus = profile.eventStatus
        // Without an event status there is neither a ticket button nor an application card.
        if (eventStatus != null) {
            // The ticket button needs a paid status and a non-blank QR payload.
            if (eventStatus.isPaid && !eventStatus.ticketQrData.isNullOrBlank()) {
                Button(
                    onClick = { onShowQrSheet(true) },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
                    contentPadding = PaddingValues(16.dp),
                    content = ComposableSingletonsAccountScreen.qrButtonLambda
                )
            }
            // Every payment action reloads the profile once the server has answered.
            ApplicationStatusCard(eventStatus, onInitPayment, onCheckPayment, onCancelPayment)
        }

        // Always shown, tied to this profile's id; tapping a commenter passes that user's id to
        // onProfileSelected.
        ProfileCommentsSection(userId = profile.id, apiService = apiService, onUserClick = onProfileSelected)
        Spacer(Modifier.height(24.dp))

        TextButton(
            onClick = onLogout,
            content = ComposableSingletonsAccountScreen.logoutTextLambda
        )
        Spacer(Modifier.height(16.dp))
    }

    // Read again outside the column, so the sheet needs only a non-null payload, not the isPaid
    // check that guards the button.
    val qrData = profile.eventStatus?.ticketQrData
    // If a reload drops ticketQrData, the flag stays true. The sheet then hides and reappears once
    // the data is back, unless it was dismissed.
    if (showQrSheet && qrData != null) {
        TicketQrSheet(qrData = qrData, onDismiss = { onShowQrSheet(false) })
    }
}

// Avatar and display name at the top of the own and of another user's profile.
@Composable
internal fun ProfileHeader(avatarUrl: String?, displayName: String, avatarModifier: Modifier = Modifier) {
    // avatarModifier is chained after size, clip and background, so a caller's click handler acts
    // on the same 120dp circle.
    AsyncImage(
        model = avatarUrl,
        contentDescription = "Аватар",
        modifier = Modifier
            .size(120.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondary.copy(alpha = 0.2f))
            .then(avatarModifier),
        contentScale = ContentScale.Crop
    )
    Spacer(Modifier.height(16.dp))
    Text(
        text = displayName,
        color = Color.Black,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall
    )
    Spacer(Modifier.height(24.dp))
}

// One labelled line of the profile card; an empty value shows a dash.
@Composable
internal fun AccountInfoRow(label: String, value: String?) {
    // Label above value, each row padded 6dp top and bottom.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, color = Color.Gray, style = MaterialTheme.typography.labelMedium)
        Text(if (value.isNullOrBlank()) "—" else value, color = Color.Black, style = MaterialTheme.typography.bodyLarge)
    }
}

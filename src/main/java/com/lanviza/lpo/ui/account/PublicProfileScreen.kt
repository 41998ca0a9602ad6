/*
 * Loads one user's profile by id inside a LaunchedEffect and shows a spinner, an error with retry,
 * or the profile. The profile view is a header, a card of account fields and the comments section
 * for the same user. The loading, error and profile states are keyed on userId, so moving to
 * another user resets them. The retry button bumps reloadKey, which restarts the effect. The
 * comments section gets the same API service and user id and does its own loading.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.UserProfileResponse
import com.lanviza.lpo.ui.ErrorWithRetry
import com.lanviza.lpo.ui.theme.LpoAccent
import com.lanviza.lpo.ui.theme.LpoBackground

// Чужой профиль: карточка пользователя и стена комментариев
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublicProfileScreen(userId: Int, onBack: () -> Unit, onUserClick: (Int) -> Unit) {
    val context = LocalContext.current
    // Created once while this screen stays in composition and shared with the comments section
    // below.
    val apiService = remember { RetrofitClient.getApiService(context) }

    // No view model: the screen keeps its own loading / error / profile state.
    var profile by remember(userId) { mutableStateOf<UserProfileResponse?>(null) }
    // Starts at true so the first frame shows the spinner; with false, the null profile would send
    // the first frame to the error branch with an empty message.
    var isLoading by remember(userId) { mutableStateOf(true) }
    // Null while there is no error; any non-null text makes the error view win over a loaded
    // profile.
    var errorMessage by remember(userId) { mutableStateOf<String?>(null) }
    // Bumped by the retry button to run the load again.
    var reloadKey by remember { mutableIntStateOf(0) }

    // The effect restarts, cancelling any request still running, whenever userId changes or
    // reloadKey is bumped. For example, a retry tap moves reloadKey from 0 to 1 and starts a fresh
    // load.
    LaunchedEffect(userId, reloadKey) {
        isLoading = true
        // Clears the previous failure, so that a successful retry reaches the profile branch
        // instead of showing the old error again.
        errorMessage = null
        try {
            // On failure, profile keeps whatever value it had before, but the error message set
            // below takes precedence in the branch choice.
            profile = apiService.getUserProfile(userId)
        } catch (e: Exception) {
            errorMessage = "Не удалось загрузить профиль"
        } finally {
            // Cleared in finally, so the spinner also goes away after a failure.
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(profile?.displayName ?: "", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsPublicProfileScreenKt.backIcon)
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = LpoBackground, titleContentColor = Color.Black)
            )
        },
        containerColor = LpoBackground
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.TopStart) {
            // A local copy lets the else branch use a non-null profile; a delegated var cannot be
            // smart-cast.
            val loaded = profile
            when {
                // Loading is checked first, so the spinner hides both any stale error and any old
                // profile while a request runs.
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = LpoAccent)
                }
                // Catches an error as well as a missing profile, so the else branch can rely on
                // loaded being non-null.
                errorMessage != null || loaded == null ->
                    ErrorWithRetry(errorMessage ?: "", { reloadKey++ }, ComposableSingletonsPublicProfileScreenKt.retryButtonContent)
                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Header with avatar and display name, above the account card.
                    ProfileHeader(loaded.avatarUrl, loaded.displayName)

                    // White card with rounded corners that holds the account fields.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                    ) {
                        Column(Modifier.fillMaxWidth().padding(16.dp)) {
                            // Badge name and species are always listed.
                            AccountInfoRow("Имя на бейдже", loaded.badgeName)
                            AccountInfoRow("Вид", loaded.species)
                            // The social link is listed only when the user has set one.
                            if (!loaded.socialLink.isNullOrBlank()) {
                                // isNullOrBlank guarantees a non-null value on this path.
                                AccountInfoRow("Соцсеть", loaded.socialLink)
                            }
                        }
                    }
                    // 24dp gap between the card and the comments.
                    Spacer(Modifier.height(24.dp))

                    // The comments section loads separately from the profile, so it can still be
                    // loading after the card is already shown.
                    ProfileCommentsSection(userId = userId, apiService = apiService, onUserClick = onUserClick)
                }
            }
        }
    }
}

package com.lanviza.lpo.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.ui.dashboard.DashboardScreen
import com.lanviza.lpo.ui.dashboard.DashboardViewModel

// Composable destination for the main screen: it reads the dashboard state, starts the
// festival load and wires the navigation and payment callbacks into the dashboard.
@Composable
private fun AnimatedContentScope.mainScreenDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    // One slug feeds the fetch, payment check, cancellation and application, so all of these calls
    // target the same festival.
    val festivalSlug = "festival-2026"
    val context = LocalContext.current
    val dashboardViewModel: DashboardViewModel = viewModel()
    // Keyed on Unit, so the fetch runs once each time this destination enters composition
    // (including on return via back navigation), not on every recomposition.
    LaunchedEffect(Unit) { dashboardViewModel.fetchDashboardData(festivalSlug, context) }
    val dashboardUiState by dashboardViewModel.uiState.collectAsState()
    DashboardScreen(
        userName = dashboardUiState.profile?.displayName ?: "Участник",
        isLoading = dashboardUiState.isLoading,
        isCheckingPayment = dashboardUiState.isLoading,
        isOffline = dashboardUiState.isOffline,
        eventStatus = dashboardUiState.profile?.eventStatus,
        applyState = dashboardUiState.event?.apply_state,
        stories = dashboardUiState.stories,
        onAccountClick = remember(navController) {
            {
                // Bottom-tab navigation pops back to the start destination while saving that
                // stack's state, skips adding a duplicate when the tab is already on top, and
                // restores the tab's saved state if there is one.
                navController.navigate(BottomNavItem.Account.route) {
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
        onEventsClick = remember(navController) {
            {
                // Same tab navigation as Account, so each tab keeps its own back stack when
                // switching.
                navController.navigate(BottomNavItem.Events.route) {
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
        onEventClick = remember(navController) { { slug -> navController.navigate("event/$slug") } },
        onScheduleClick = remember(navController) { { navController.navigate("schedule") } },
        onVenueInfoClick = remember(navController) { { navController.navigate("info") { popUpTo(navController.graph.startDestinationId) { saveState = true }; launchSingleTop = true; restoreState = true } } },
        onBarClick = remember(navController) { { navController.navigate("bar") { launchSingleTop = true } } },
        onInitPayment = remember(dashboardViewModel) { { amount: Double -> dashboardViewModel.initPayment(amount) } },
        onCheckPayment = remember(dashboardViewModel, context) { { dashboardViewModel.checkPayment(festivalSlug, context) } },
        onCancelPayment = remember(dashboardViewModel, context) { { dashboardViewModel.cancelPayment(festivalSlug, context) } },
        onApplyMovie = remember(dashboardViewModel, context) { { gender, photos -> dashboardViewModel.applyForEvent(gender, photos, festivalSlug, context) } },
        onRetryConnection = remember(dashboardViewModel, context) { {
            // Swaps in a fresh API service before refetching, so the retry's fetch runs on the
            // newly built client rather than the one that failed. Reversing these two calls would
            // fetch with the old client.
            dashboardViewModel.setApiService(RetrofitClient.getApiService(context))
            dashboardViewModel.fetchDashboardData(festivalSlug, context)
        } },
    )
}

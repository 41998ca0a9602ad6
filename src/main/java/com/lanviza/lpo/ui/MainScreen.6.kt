package com.lanviza.lpo.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLinkDslBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.lanviza.lpo.ui.account.PublicProfileScreen
import com.lanviza.lpo.ui.event.SingleEventScreen
import com.lanviza.lpo.ui.event.SingleEventViewModel
import com.lanviza.lpo.ui.event.SingleEventViewModelFactory

/**
 * Detail screen for one event. The [slug] comes from the `slug` nav argument.
 * The account action pops back to the graph's start destination (saving state)
 * and opens the Account tab.
 */
@Composable
private fun singleEventEntry(
    context: Context,
    controller: NavHostController,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Box applying the status bar padding around the screen.
    Box(
        Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // A missing slug reaches the screen as an empty string rather than skipping it.
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        val screenModel: SingleEventViewModel =
            viewModel(factory = SingleEventViewModelFactory(context))
        // Keyed on controller, so recompositions reuse one lambda instance.
        val onAccount = remember(controller) {
            {
                controller.navigate(BottomNavItem.Account.route) {
                    // Saving and restoring state keeps each tab's own back stack when switching,
                    // and launchSingleTop stops repeated taps stacking Account copies.
                    popUpTo(controller.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
                Unit
            }
        }
        // popBackStack returns Boolean, so Unit makes the lambda fit () -> Unit.
        val onBack = remember(controller) { { controller.popBackStack(); Unit } }
        SingleEventScreen(
            slug = slug,
            viewModel = screenModel,
            onAccountClick = onAccount,
            onBack = onBack,
        )
    }
}

/**
 * Public profile view. The `userId` nav argument carries the profile to load;
 * tapping another user opens that user's profile.
 */
@Composable
private fun profileEntry(
    controller: NavHostController,
    @Suppress("UNUSED_PARAMETER") animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Box applying the status bar padding around the screen.
    Box(
        Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Bundle.getInt yields 0 when the key is absent, so this is null only when the entry has
        // no arguments bundle at all.
        val userId = backStackEntry.arguments?.getInt("userId")
        if (userId != null) {
            val onBack = remember(controller) { { controller.popBackStack(); Unit } }
            // Each tapped user pushes a new profile entry, so back returns to the previous
            // profile.
            val onUserClick = remember(controller) { { id: Int -> controller.navigate("profile/$id"); Unit } }
            PublicProfileScreen(
                userId = userId,
                onBack = onBack,
                onUserClick = onUserClick,
            )
        }
    }
}

private fun userIdArgument(navArgument: NavArgumentBuilder) {
    // IntType lets getInt read the value; the route segment must parse as an integer.
    navArgument.type = NavType.IntType
}

private fun barDeepLink(navDeepLink: NavDeepLinkDslBuilder) {
    navDeepLink.uriPattern = "lpoapp://bar"
}

package com.lanviza.lpo.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLinkDslBuilder
import androidx.navigation.NavHostController
import com.lanviza.lpo.ui.info.BasicPageScreen
import com.lanviza.lpo.ui.info.InfoViewModel
import com.lanviza.lpo.ui.info.InfoViewModelFactory
import com.lanviza.lpo.ui.info.StaffScreen

// ── Route helpers ────────────────────────────────────────────────────────────

fun navigateToStaff(controller: NavHostController) {
    // The navigate call throws if "info_staff" is not a route in the controller's graph.
    controller.navigate("info_staff")
}

// ── Inner screen helpers (called from NavHost) ───────────────────────────────
//
// Each one wraps its screen in a status-bar-padded Box, gets an InfoViewModel
// from the current ViewModelStoreOwner and pops the back stack on "back".

// Info page whose content is chosen by the route's "slug" argument.
@Composable
fun AnimatedContentScope.basicPageEntry(
    context: android.content.Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // A missing "slug" argument becomes an empty string, so BasicPageScreen always receives a
        // non-null slug.
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        // viewModel() returns the instance already held by the current ViewModelStoreOwner if one
        // exists; the factory and this context are used only when it is first created.
        val vm: InfoViewModel = viewModel(factory = InfoViewModelFactory(context))
        // Keyed on controller, the back lambda keeps the same identity across recompositions and
        // is rebuilt only when the controller changes.
        BasicPageScreen(slug, vm, remember(controller) { { controller.popBackStack() } })
    }
}

/**
 * Same content and behaviour as basicPageEntry.
 */
@Composable
fun AnimatedContentScope.basicPageEntryAlt(
    context: android.content.Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        val vm: InfoViewModel = viewModel(factory = InfoViewModelFactory(context))
        BasicPageScreen(slug, vm, remember(controller) { { controller.popBackStack() } })
    }
}

@Composable
fun AnimatedContentScope.staffPageEntry(
    context: android.content.Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val vm: InfoViewModel = viewModel(factory = InfoViewModelFactory(context))
        StaffScreen(vm, remember(controller) { { controller.popBackStack() } })
    }
}

// ── Deep-link builder ────────────────────────────────────────────────────────

fun NavDeepLinkDslBuilder.profileDeepLink() {
    // The pattern has no path or query placeholders, so it supplies no arguments to the
    // destination.
    uriPattern = "lpoapp://profile"
}

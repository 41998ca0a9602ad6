package com.lanviza.lpo.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanviza.lpo.ui.gallery.GalleryScreen
import com.lanviza.lpo.ui.gallery.GalleryViewModel
import com.lanviza.lpo.ui.gallery.GalleryViewModelFactory
import com.lanviza.lpo.ui.home.HomeScreen
import com.lanviza.lpo.ui.home.HomeViewModel
import com.lanviza.lpo.ui.home.HomeViewModelFactory
import com.lanviza.lpo.ui.info.InfoMenuScreen

// Destination contents for the home, gallery and info routes of the main NavHost.

@Composable
private fun AnimatedContentScope.homeRouteContent(
    context: Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // viewModel() scopes the instance to the NavHost's current back stack entry, so it
        // survives recomposition and configuration changes while this destination stays on the
        // stack. The factory is only used when no instance exists yet.
        val viewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(context))
        // Route strings built here must match the patterns registered in the NavHost, or
        // navigate() fails to find a destination.
        HomeScreen(
            viewModel = viewModel,
            onAccountClick = {
                controller.navigate(BottomNavItem.Account.route)
            },
            onNotificationsClick = {
                controller.navigate("notifications")
            },
            onEventClick = { slug ->
                controller.navigate("event/${slug}")
            },
        )
    }
}

@Composable
private fun AnimatedContentScope.galleryRouteContent(
    context: Context,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val viewModel: GalleryViewModel = viewModel(factory = GalleryViewModelFactory(context))
        GalleryScreen(viewModel = viewModel)
    }
}

@Composable
private fun AnimatedContentScope.infoRouteContent(
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // About and Rules reuse one info_page route with differing arguments.
        InfoMenuScreen(
            onAboutClick = { controller.navigate("info_page/about") },
            onRulesClick = { controller.navigate("info_page/rules") },
            onOtherClick = { openInfoMenuItem(controller) },
        )
    }
}

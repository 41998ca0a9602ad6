package com.lanviza.lpo.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanviza.lpo.ui.bar.BarScreen
import com.lanviza.lpo.ui.bar.BarViewModel
import com.lanviza.lpo.ui.bar.BarViewModelFactory
import com.lanviza.lpo.ui.home.NotificationsScreen
import com.lanviza.lpo.ui.schedule.ScheduleScreen
import com.lanviza.lpo.ui.schedule.ScheduleViewModel
import com.lanviza.lpo.ui.schedule.ScheduleViewModelFactory

// Composable content for the bar, notifications and schedule destinations of the main nav graph.

/** Bar destination: the bar screen below the status bar; back pops the stack. */
@Composable
internal fun barScreenContent(
    context: Context,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    Box(Modifier.statusBarsPadding()) {
        // The factory is only consulted when the current back stack entry holds no BarViewModel
        // yet, so recompositions reuse one instance and keep its state.
        val barViewModel: BarViewModel = viewModel(factory = BarViewModelFactory(context))
        // Keyed on Unit, load runs once each time this destination enters composition, not on
        // recomposition; returning to it or recreating the activity loads again into the kept view
        // model.
        LaunchedEffect(Unit) {
            barViewModel.load()
        }
        BarScreen(barViewModel, { navController.popBackStack() })
    }
}

/** Notifications destination: back pops the stack, an event opens its "event/{slug}" route. */
@Composable
internal fun notificationsScreenContent(
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    NotificationsScreen(
        { navController.popBackStack() },
        { slug: String -> navController.navigate("event/$slug") },
    )
}

/** Schedule destination: view model built from the local context; back pops the stack. */
@Composable
internal fun scheduleScreenContent(
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Unlike the bar destination, the context comes from the composition rather than a parameter.
    val context = LocalContext.current
    val scheduleViewModel: ScheduleViewModel = viewModel(factory = ScheduleViewModelFactory(context))
    ScheduleScreen(scheduleViewModel, { navController.popBackStack() })
}

package com.lanviza.lpo.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState

// Bottom navigation bar items and the navigation host with its routes.
@Composable
fun RowScope.NavigationBarItems(
    navController: NavHostController,
    navItems: List<BottomNavItem>,
) {
    // Read as state, so the bar recomposes and its selection follows every navigation.
    val currentEntry by navController.currentBackStackEntryAsState()
    val currentDestination = currentEntry?.destination
    // This is the route template, such as "event/{slug}", not the filled-in path. The prefix
    // checks below match against that template.
    val currentRoute = currentDestination?.route

    // A tab is selected if it is in the current destination's hierarchy, or if the current route
    // is one of that tab's sub-screens. A new sub-screen route added to the host must also be
    // listed here, or no tab will highlight while it is open.
    navItems.forEach { item ->
        // A tab also stays selected while one of its sub-screens is open.
        val selected = currentDestination?.hierarchy?.any { it.route == item.route } == true ||
            (item.route == BottomNavItem.Account.route && (
                currentRoute == "edit_profile" ||
                    currentRoute?.startsWith("profile/") == true ||
                    currentRoute == "legal_documents" ||
                    currentRoute?.startsWith("legal_page/") == true
                )) ||
            (item.route == BottomNavItem.Info.route && (
                currentRoute == "info_staff" ||
                    currentRoute?.startsWith("info_page") == true
                )) ||
            (item.route == BottomNavItem.Events.route && currentRoute?.startsWith("event/") == true)

        NavigationBarItem(
            selected = selected,
            onClick = {
                navController.navigate(item.route) {
                    // Each tap clears the back stack down to the start destination without saving
                    // it, and restoreState is off. Returning to a tab therefore always shows its
                    // root screen, not the sub-screen last open there.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = false
                    }
                    // Tapping the tab that is already on top reuses the current entry instead of
                    // stacking a second copy.
                    launchSingleTop = true
                    restoreState = false
                }
            },
            icon = { Icon(item.icon, item.title) },
            label = {
                Text(
                    text = item.title,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.labelLarge,
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = MaterialTheme.colorScheme.primary,
                selectedTextColor = MaterialTheme.colorScheme.primary,
                indicatorColor = Color.Transparent,
            ),
        )
    }
}

/**
 * The route strings here must stay in step with the prefix checks in NavigationBarItems.
 */
@Composable
private fun MainNavHost(
    currentRoute: String?,
    navController: NavHostController,
    startDestination: String,
    context: Context,
    uiState: MutableState<ClubUiState>,
    scaffoldPadding: PaddingValues,
) {
    val contentTopPadding = if (currentRoute == BottomNavItem.Dashboard.route) {
        0.dp
    } else {
        scaffoldPadding.calculateTopPadding()
    }

    // Only the bottom padding is applied to the host, which keeps content clear of the navigation
    // bar.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = Modifier.padding(bottom = scaffoldPadding.calculateBottomPadding()),
    ) {
        composable(BottomNavItem.Dashboard.route) { backStackEntry ->
            DashboardContent(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable(BottomNavItem.Events.route) { backStackEntry ->
            EventsContent(
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }
        composable(BottomNavItem.Gallery.route) { backStackEntry ->
            GalleryContent(context = context, backStackEntry = backStackEntry)
        }

        composable(BottomNavItem.Info.route) { backStackEntry ->
            InfoContent(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable(
            route = "info_page/{slug}",
        ) { backStackEntry ->
            InfoPageContent(
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable(
            route = "legal_page/{slug}",
        ) { backStackEntry ->
            LegalPageContent(
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable("info_staff") { backStackEntry ->
            InfoStaffContent(
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        // Besides tab navigation, this screen can also be opened from a URI matching
        // ACCOUNT_DEEPLINK_URI_PATTERN.
        composable(
            route = BottomNavItem.Account.route,
            deepLinks = listOf(navDeepLink { uriPattern = ACCOUNT_DEEPLINK_URI_PATTERN }),
        ) { backStackEntry ->
            AccountContent(
                uiState = uiState,
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable("edit_profile") { backStackEntry ->
            EditProfileContent(
                uiState = uiState,
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable("legal_documents") { backStackEntry ->
            LegalDocumentsContent(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable(
            route = "event/{slug}",
        ) { backStackEntry ->
            EventContent(
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        // userId is parsed as a Long, so a path with a non-numeric segment does not match this
        // route.
        composable(
            route = "profile/{userId}",
            arguments = listOf(navArgument("userId") { type = NavType.LongType }),
        ) { backStackEntry ->
            ProfileContent(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        // "bar" has no tab, so it is reached only by navigating to it directly or through a URI
        // matching BAR_DEEPLINK_URI_PATTERN.
        composable(
            route = "bar",
            deepLinks = listOf(navDeepLink { uriPattern = BAR_DEEPLINK_URI_PATTERN }),
        ) { backStackEntry ->
            BarContent(
                context = context,
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        composable("notifications") { backStackEntry ->
            NotificationsContent(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }
        composable("schedule") { backStackEntry ->
            ScheduleContent(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }
    }
}

/*
 * Builds the app's root screen. It sets the status bar's look for each route, runs a version check
 * and a notification-permission request once, and follows routes handed over through
 * MainActivity.pendingRoute. Whether TokenManager holds a token decides which tabs are shown and
 * which route the graph starts at. That flag lives in one MutableState created here and passed to
 * the account, login and edit-profile destinations; they flip it on sign-in or sign-out and then
 * navigate, so the bottom bar recomposes with or without the Dashboard tab. NavigationBarItems
 * maps the current back stack entry to a selected tab, and MainNavHost registers every route. The
 * helper composables below build each destination's view model and turn its callbacks into
 * NavHostController calls; route strings passed to navigate must match the patterns registered in
 * MainNavHost.
 */
package com.lanviza.lpo.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLinkDslBuilder
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.lanviza.lpo.MainActivity
import com.lanviza.lpo.auth.AuthViewModel
import com.lanviza.lpo.auth.AuthViewModelFactory
import com.lanviza.lpo.auth.LoginScreen
import com.lanviza.lpo.data.NotificationPrefsManager
import com.lanviza.lpo.network.RetrofitClient
import com.lanviza.lpo.network.TokenManager
import com.lanviza.lpo.ui.account.AccountScreen
import com.lanviza.lpo.ui.account.AccountViewModel
import com.lanviza.lpo.ui.account.AccountViewModelFactory
import com.lanviza.lpo.ui.account.EditProfileScreen
import com.lanviza.lpo.ui.account.EditProfileViewModel
import com.lanviza.lpo.ui.account.EditProfileViewModelFactory
import com.lanviza.lpo.ui.account.LegalDocumentsScreen
import com.lanviza.lpo.ui.account.PublicProfileScreen
import com.lanviza.lpo.ui.bar.BarScreen
import com.lanviza.lpo.ui.bar.BarViewModel
import com.lanviza.lpo.ui.bar.BarViewModelFactory
import com.lanviza.lpo.ui.dashboard.DashboardScreen
import com.lanviza.lpo.ui.dashboard.DashboardUiEvent
import com.lanviza.lpo.ui.dashboard.DashboardViewModel
import com.lanviza.lpo.ui.event.SingleEventScreen
import com.lanviza.lpo.ui.event.SingleEventViewModel
import com.lanviza.lpo.ui.event.SingleEventViewModelFactory
import com.lanviza.lpo.ui.gallery.GalleryScreen
import com.lanviza.lpo.ui.gallery.GalleryViewModel
import com.lanviza.lpo.ui.gallery.GalleryViewModelFactory
import com.lanviza.lpo.ui.home.HomeScreen
import com.lanviza.lpo.ui.home.HomeViewModel
import com.lanviza.lpo.ui.home.HomeViewModelFactory
import com.lanviza.lpo.ui.home.NotificationsScreen
import com.lanviza.lpo.ui.info.BasicPageScreen
import com.lanviza.lpo.ui.info.InfoMenuScreen
import com.lanviza.lpo.ui.info.InfoViewModel
import com.lanviza.lpo.ui.info.InfoViewModelFactory
import com.lanviza.lpo.ui.info.StaffScreen
import com.lanviza.lpo.ui.schedule.ScheduleScreen
import com.lanviza.lpo.ui.schedule.ScheduleViewModel
import com.lanviza.lpo.ui.schedule.ScheduleViewModelFactory
import com.lanviza.lpo.ui.version.VersionCheckWrapper
import com.lanviza.lpo.ui.version.VersionViewModel
import com.lanviza.lpo.version.VersionViewModelFactory
import kotlinx.coroutines.delay

@Composable
fun MainScreen() {
    // This context is used to build the token and preference managers here and every view model
    // factory further down.
    val context = LocalContext.current
    val navController = rememberNavController()
    // remember keeps one TokenManager across recompositions; it is read only once, to seed the
    // token flag below.
    val tokenManager = remember { TokenManager(context) }
    // Holds the notification setting that the permission callback writes.
    val notificationsPrefsManager = remember { NotificationPrefsManager(context) }

    // The view is needed for its window: the status bar is changed through the Activity that owns
    // it.
    val view = LocalView.current
    val backgroundColor = MaterialTheme.colorScheme.background
    val backgroundIsDark = isSystemInDarkTheme()
    // Collecting the back stack entry as state makes MainScreen recompose on every navigation, so
    // the status bar effect and currentRoute follow the visible destination.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the NavHost has set its graph and pushed the start destination.
    val currentRoute = navBackStackEntry?.destination?.route

    // In a layout preview the view's context is not an Activity, and the cast below would fail
    // there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful recomposition, so the status bar is updated again
        // each time currentRoute changes.
        SideEffect {
            val window = (view.context as Activity).window
            val insetsController = WindowCompat.getInsetsController(window, view)
            // Only the Dashboard route counts; every other route, sub-screens included, gets the
            // other icon style.
            val isDashboard = currentRoute == BottomNavItem.Dashboard.route

            window.statusBarColor = Color.Transparent.toArgb()
            // On Dashboard the flag is false, so the status bar icons are light; on any other
            // route it is true and they are dark.
            insetsController.isAppearanceLightStatusBars = !isDashboard
        }
    }

    /*------------------------------------------------------------------
     * Version check
     *-----------------------------------------------------------------*/
    val versionViewModel: VersionViewModel = viewModel(
        factory = VersionViewModelFactory(context)
    )

    // The callback stores the answer either way: a denial writes false, a grant writes true.
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        notificationsPrefsManager.setEnabled(
            granted,
        )
    }

    // pendingRoute is a mutable state flow on MainActivity; each new value recomposes this screen.
    val pendingRoute by MainActivity.pendingRoute.collectAsState()
    // Keyed on the route value, the effect restarts whenever a different route arrives, and any
    // wait still running for the previous one is cancelled.
    LaunchedEffect(pendingRoute) {
        pendingRoute?.let { route ->
            delay(500)
            // navigate throws when the route matches no destination in the graph; the catch only
            // prints the trace, so the code still reaches the reset below.
            try {
                navController.navigate(route)
            } catch (e: Exception) { e.printStackTrace() }
            // Resetting to null lets a later identical route count as a new value and trigger
            // navigation again; the null value itself restarts the effect, which then does
            // nothing.
            MainActivity.pendingRoute.value = null
        }
    }

    // Keyed on Unit, this runs once for as long as MainScreen stays in composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        versionViewModel.checkVersion(context)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on; on older systems no
        // request is made and the stored setting is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The user's answer comes back through the launcher callback above, which saves
                // it.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
    /*------------------------------------------------------------------
     * Auth state
     *-----------------------------------------------------------------*/
    val hasTokenState = remember { mutableStateOf(tokenManager.getToken() != null) }
    // Delegated reads make MainScreen recompose when login, logout or sign-out code sets
    // hasTokenState.value, so the tab list and start route are recomputed then.
    val hasToken by hasTokenState

    /*------------------------------------------------------------------
     * Bottom‑nav items
     *-----------------------------------------------------------------*/
    val items = if (hasToken) listOf(
        BottomNavItem.Dashboard,
        BottomNavItem.Events,
        BottomNavItem.Gallery,
        BottomNavItem.Info,
        BottomNavItem.Account,
    ) else listOf(
        BottomNavItem.Events,
        BottomNavItem.Gallery,
        BottomNavItem.Info,
        BottomNavItem.Account,
    )
    // The start route is always the first tab in the list: Dashboard when signed in, Events
    // otherwise.
    val startRoute = if (hasToken) BottomNavItem.Dashboard.route else BottomNavItem.Events.route

/*------------------------------------------------------------------
 * UI
 *-----------------------------------------------------------------*/
    VersionCheckWrapper(viewModel = versionViewModel) {
        // The Scaffold's inner padding carries the bottom bar's height, which MainNavHost applies
        // as bottom padding.
        Scaffold(
            bottomBar = {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.primary
                ) {
                    // NavigationBarItems is a RowScope extension, so it can only be called inside
                    // the NavigationBar's row, as here.
                    NavigationBarItems(navController, items)
                }
            }
        ) { innerPadding ->
            MainNavHost(currentRoute, navController, startRoute, context, hasTokenState, innerPadding)
        }
    }
}

// Bottom navigation bar items and the navigation host with its routes.
@Composable
fun RowScope.NavigationBarItems(
    navController: NavHostController,
    navItems: List<BottomNavItem>,
) {
    // Reads the same back stack state as MainScreen, so the selection moves as soon as navigation
    // happens.
    val currentEntry by navController.currentBackStackEntryAsState()
    // hierarchy yields the destination and its parent graphs, so a tab also matches when its route
    // is a graph containing the current screen.
    val currentDestination = currentEntry?.destination
    val currentRoute = currentDestination?.route

    // Each tab's selection is computed on its own, so two tabs could both be selected at once. For
    // example, on "event/abc" Events is selected through the last clause, and no other clause
    // matches that route.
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

        // Tapping a tab always resets it: nothing is saved or restored, so any sub-screen opened
        // under a tab before is gone when the user returns to it.
        NavigationBarItem(
            selected = selected,
            onClick = {
                navController.navigate(item.route) {
                    // Everything above the graph's start destination is popped first. For example,
                    // start, event/x, Gallery tap leaves start, gallery on the stack.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = false
                    }
                    // Tapping the tab that is already on top does not push a second copy of it.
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
 * Declares every destination of the app; each lambda only forwards the entry and the shared
 * objects to a helper below.
 */
@Composable
private fun MainNavHost(
    currentRoute: String?,
    navController: NavHostController,
    startDestination: String,
    context: Context,
    hasTokenState: MutableState<Boolean>,
    scaffoldPadding: PaddingValues,
) {
    val contentTopPadding = if (currentRoute == BottomNavItem.Dashboard.route) {
        0.dp
    } else {
        scaffoldPadding.calculateTopPadding()
    }

    // Only bottom padding is applied here. The top inset is left to each destination, most of
    // which wrap their content in statusBarsPadding.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = Modifier.padding(bottom = scaffoldPadding.calculateBottomPadding()),
    ) {
        // The back stack entry is passed but not used by the dashboard helper.
        composable(BottomNavItem.Dashboard.route) { backStackEntry ->
            dashboardDestination(
                navController = navController,
                backStackEntry = backStackEntry,
            )
        }

        // The Events tab shows the home screen, whose callbacks open the account, notifications
        // and event-detail routes.
        composable(BottomNavItem.Events.route) { backStackEntry ->
            homeRouteContent(
                context = context,
                controller = navController,
                backStackEntry = backStackEntry,
            )
        }
        composable(BottomNavItem.Gallery.route) { backStackEntry ->
            galleryRouteContent(context = context, backStackEntry = backStackEntry)
        }

        composable(BottomNavItem.Info.route) { backStackEntry ->
            infoRouteContent(
                controller = navController,
                backStackEntry = backStackEntry,
            )
        }

        // The content comes from the slug argument; the About and Rules items of the info menu
        // navigate here.
        composable(
            route = "info_page/{slug}",
        ) { backStackEntry ->
            basicPageEntry(
                context = context,
                controller = navController,
                backStackEntry = backStackEntry,
            )
        }

        // Shares basicPageEntry with info_page, so a legal page is loaded by slug in the same way
        // as an info page.
        composable(
            route = "legal_page/{slug}",
        ) { backStackEntry ->
            basicPageEntry(
                context = context,
                controller = navController,
                backStackEntry = backStackEntry,
            )
        }

        // Reached from the info menu through navigateToStaff.
        composable("info_staff") { backStackEntry ->
            staffPageEntry(
                context = context,
                controller = navController,
                backStackEntry = backStackEntry,
            )
        }

        // Besides tab navigation, this screen can also be opened from the lpoapp://profile URI.
        composable(
            route = BottomNavItem.Account.route,
            deepLinks = listOf(navDeepLink { profileDeepLink() }),
        ) { backStackEntry ->
            AccountRoute(
                hasTokenState = hasTokenState,
                context = context,
                controller = navController,
                animatedScope = this,
                entry = backStackEntry,
            )
        }

        // Gets hasTokenState so that signing out here can remove the Dashboard tab.
        composable("edit_profile") { backStackEntry ->
            EditProfileRoute(
                hasTokenState = hasTokenState,
                context = context,
                navController = navController,
                animatedVisibilityScope = this,
                backStackEntry = backStackEntry,
            )
        }

        // Opened from both the login screen and the edit-profile screen.
        composable("legal_documents") { backStackEntry ->
            LegalDocumentsRoute(
                navController = navController,
                animatedVisibilityScope = this,
                backStackEntry = backStackEntry,
            )
        }

        // With no arguments list the slug is read as a String, so any single path segment matches.
        composable(
            route = "event/{slug}",
        ) { backStackEntry ->
            singleEventEntry(
                context = context,
                controller = navController,
                animatedScope = this,
                backStackEntry = backStackEntry,
            )
        }

        // userId is parsed as an Int, so a path with a non-numeric segment does not match this
        // route.
        composable(
            route = "profile/{userId}",
            arguments = listOf(navArgument("userId") { userIdArgument(this) }),
        ) { backStackEntry ->
            profileEntry(
                controller = navController,
                animatedScope = this,
                backStackEntry = backStackEntry,
            )
        }

        // "bar" has no tab, so it is reached only by navigating to it directly or through the
        // lpoapp://bar URI.
        composable(
            route = "bar",
            deepLinks = listOf(navDeepLink { barDeepLink(this) }),
        ) { backStackEntry ->
            barScreenContent(
                context = context,
                navController = navController,
                scope = this,
                entry = backStackEntry,
            )
        }

        // Opened from the home screen's notifications action.
        composable("notifications") { backStackEntry ->
            notificationsScreenContent(
                navController = navController,
                scope = this,
                entry = backStackEntry,
            )
        }
        // Opened from the dashboard's schedule action.
        composable("schedule") { backStackEntry ->
            scheduleScreenContent(
                navController = navController,
                scope = this,
                entry = backStackEntry,
            )
        }
    }
}

// Composable destination for the dashboard tab: it reads the dashboard state, starts the
// festival load and wires the navigation and payment callbacks into the dashboard.
@Composable
private fun AnimatedContentScope.dashboardDestination(
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    // One fixed slug is sent to every festival call made from this screen: the fetch, the payment
    // check and cancel, and the application.
    val festivalSlug = "festival-2026"
    val context = LocalContext.current
    // No factory is given, so the default factory builds the view model, scoped to this
    // destination's back stack entry.
    val dashboardViewModel: DashboardViewModel = viewModel()
    // Runs each time the destination enters composition, including on return after its entry was
    // popped and pushed again.
    LaunchedEffect(Unit) { dashboardViewModel.fetchDashboardData(festivalSlug, context) }
    // Each emission of uiState recomposes DashboardScreen with the new profile, event and stories.
    val dashboardUiState by dashboardViewModel.uiState.collectAsState()
    // Payment links open outside the app; the other one-off events are shown as toasts.
    val uriHandler = LocalUriHandler.current
    // The collector lives only while this destination is composed; events emitted while it is off
    // screen are not handled here.
    LaunchedEffect(Unit) {
        dashboardViewModel.uiEvent.collect { event ->
            when (event) {
                is DashboardUiEvent.OpenPaymentUrl -> uriHandler.openUri(event.url)
                is DashboardUiEvent.ShowToast -> Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Both loading flags come from the same isLoading value. When the profile has not loaded, a
    // fixed placeholder name is shown.
    DashboardScreen(
        displayName = dashboardUiState.profile?.displayName ?: "Участник",
        isProfileLoading = dashboardUiState.isLoading,
        isEventLoading = dashboardUiState.isLoading,
        isOffline = dashboardUiState.isOffline,
        activeEventStatus = dashboardUiState.profile?.eventStatus,
        activeEventApplyState = dashboardUiState.event?.apply_state,
        stories = dashboardUiState.stories,
        onNavigateToProfile = remember(navController) {
            {
                // Unlike a bottom-bar tap, this keeps the popped entries' state and restores the
                // Account tab's saved stack.
                navController.navigate(BottomNavItem.Account.route) {
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
        onNavigateToEvent = remember(navController) {
            {
                // Same save-and-restore navigation as the profile action, aimed at the Events tab.
                navController.navigate(BottomNavItem.Events.route) {
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        },
        onNavigateToEventSlug = remember(navController) { { slug -> navController.navigate("event/$slug") } },
        onNavigateToSchedule = remember(navController) { { navController.navigate("schedule") } },
        onNavigateToInfo = remember(navController) { { navController.navigate("info") { popUpTo(navController.graph.startDestinationId) { saveState = true }; launchSingleTop = true; restoreState = true } } },
        onNavigateToBar = remember(navController) { { navController.navigate("bar") { launchSingleTop = true } } },
        onInitPayment = remember(dashboardViewModel) { { amount: Double -> dashboardViewModel.initPayment(amount) } },
        onCheckPayment = remember(dashboardViewModel, context) { { dashboardViewModel.checkPayment(festivalSlug, context) } },
        onCancelPayment = remember(dashboardViewModel, context) { { dashboardViewModel.cancelPayment(festivalSlug, context) } },
        onApplySubmit = remember(dashboardViewModel, context) { { gender, photos -> dashboardViewModel.applyForEvent(gender, photos, festivalSlug, context) } },
        onRefreshData = remember(dashboardViewModel, context) { {
            // Swaps in an API service freshly obtained from RetrofitClient for this context before
            // loading the data again.
            dashboardViewModel.setApiService(RetrofitClient.getApiService(context))
            dashboardViewModel.fetchDashboardData(festivalSlug, context)
        } },
    )
}

// Destination contents for the home, gallery and info routes of the main NavHost.

@Composable
private fun AnimatedContentScope.homeRouteContent(
    context: Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // statusBarsPadding keeps the content below the status bar; this is the top inset the NavHost
    // does not apply.
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory object is created on each recomposition but used only when the entry's view
        // model does not exist yet.
        val viewModel: HomeViewModel = viewModel(factory = HomeViewModelFactory(context))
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

/**
 * The gallery takes no navigation callbacks, so nothing can be opened from this tab through this
 * function.
 */
@Composable
private fun AnimatedContentScope.galleryRouteContent(
    context: Context,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Scoped to the gallery's back stack entry. Since a tab tap does not save state, the view
        // model is cleared when another tab replaces this one.
        val viewModel: GalleryViewModel = viewModel(factory = GalleryViewModelFactory(context))
        GalleryScreen(viewModel = viewModel)
    }
}

/**
 * The About and Rules items open info_page with a fixed slug; the third item opens the staff
 * route.
 */
@Composable
private fun AnimatedContentScope.infoRouteContent(
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        InfoMenuScreen(
            onAboutClick = { controller.navigate("info_page/about") },
            onRulesClick = { controller.navigate("info_page/rules") },
            onOtherClick = { navigateToStaff(controller) },
        )
    }
}

// ── Route helpers ────────────────────────────────────────────────────────────

fun navigateToStaff(controller: NavHostController) {
    // Pushes onto the current stack, so back returns to the info menu.
    controller.navigate("info_staff")
}

// ── Inner screen helpers (called from NavHost) ───────────────────────────────
//
// Each one wraps its screen in a status-bar-padded Box, gets an InfoViewModel
// from the current ViewModelStoreOwner and pops the back stack on "back".

// Info page whose content is chosen by the route's "slug" argument.
@Composable
fun AnimatedContentScope.basicPageEntry(
    context: Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    // The statusBarsPadding Box keeps the page below the status bar.
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // A missing argument bundle or slug becomes an empty string, which is passed on as the
        // slug.
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        // The view model is scoped to this page's back stack entry, so each opened page gets its
        // own instance.
        val vm: InfoViewModel = viewModel(factory = InfoViewModelFactory(context))
        // remember keyed on the controller keeps the same back lambda across recompositions.
        BasicPageScreen(slug, vm, remember(controller) { { controller.popBackStack() } })
    }
}

/**
 * Builds the same page as basicPageEntry, from the same slug argument and with the same back
 * action.
 */
@Composable
fun AnimatedContentScope.basicPageEntryAlt(
    context: Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        val vm: InfoViewModel = viewModel(factory = InfoViewModelFactory(context))
        BasicPageScreen(slug, vm, remember(controller) { { controller.popBackStack() } })
    }
}

/**
 * Shows the staff list from an InfoViewModel scoped to this entry.
 */
@Composable
fun AnimatedContentScope.staffPageEntry(
    context: Context,
    controller: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        val vm: InfoViewModel = viewModel(factory = InfoViewModelFactory(context))
        // Back pops this entry and returns to whatever opened the staff screen.
        StaffScreen(vm, remember(controller) { { controller.popBackStack() } })
    }
}

// ── Deep-link builder ────────────────────────────────────────────────────────

fun NavDeepLinkDslBuilder.profileDeepLink() {
    // Registered as the Account destination's deep link in MainNavHost.
    uriPattern = "lpoapp://profile"
}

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
        // An empty slug is passed through when the argument is absent.
        val slug = backStackEntry.arguments?.getString("slug").orEmpty()
        // The view model is created by its factory once per back stack entry, so opening two
        // events gives two view models.
        val screenModel: SingleEventViewModel =
            viewModel(factory = SingleEventViewModelFactory(context))
        // A single remembered lambda per controller; it saves the current stack state, unlike a
        // bottom-bar tap.
        val onAccount = remember(controller) {
            {
                controller.navigate(BottomNavItem.Account.route) {
                    popUpTo(controller.graph.startDestinationId) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
                // The trailing Unit gives the lambda the type () -> Unit.
                Unit
            }
        }
        // popBackStack returns a Boolean; the trailing Unit makes this a () -> Unit.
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
        // With the argument typed as IntType the value is present once the route matched; the
        // result is null only when the entry has no argument bundle, and then the Box stays empty.
        val userId = backStackEntry.arguments?.getInt("userId")
        if (userId != null) {
            val onBack = remember(controller) { { controller.popBackStack(); Unit } }
            // Each tap pushes a new profile entry, so profiles stack up and back returns to the
            // previous one.
            val onUserClick = remember(controller) { { id: Int -> controller.navigate("profile/$id"); Unit } }
            PublicProfileScreen(
                userId = userId,
                onBack = onBack,
                onUserClick = onUserClick,
            )
        }
    }
}

/**
 * Called from the navArgument builder for "userId", it sets the type that limits matches to
 * integer segments.
 */
private fun userIdArgument(navArgument: NavArgumentBuilder) {
    navArgument.type = NavType.IntType
}

/**
 * Receives the builder explicitly, unlike profileDeepLink, which is an extension on it.
 */
private fun barDeepLink(navDeepLink: NavDeepLinkDslBuilder) {
    navDeepLink.uriPattern = "lpoapp://bar"
}

// Composable content for the bar, notifications and schedule destinations of the main nav graph.

/** Bar destination: the bar screen below the status bar; back pops the stack. */
@Composable
internal fun barScreenContent(
    context: Context,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Content starts below the status bar.
    Box(Modifier.statusBarsPadding()) {
        // Created once per bar back stack entry by its factory.
        val barViewModel: BarViewModel = viewModel(factory = BarViewModelFactory(context))
        // Keyed on Unit, fetchOrders runs once each time this destination enters composition, not on
        // recomposition; returning to it or recreating the activity loads again into the kept view
        // model.
        LaunchedEffect(Unit) {
            barViewModel.fetchOrders()
        }
        // The back callback returns to the screen below, such as the dashboard when the bar was
        // opened from it.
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
    // Unlike the other destinations this screen gets no statusBarsPadding Box here.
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
    // The context comes from LocalContext, not from a parameter as in the other helpers.
    val context = LocalContext.current
    // Scoped to the schedule's back stack entry.
    val scheduleViewModel: ScheduleViewModel = viewModel(factory = ScheduleViewModelFactory(context))
    // Back simply pops, returning to the dashboard when it opened the schedule.
    ScheduleScreen(scheduleViewModel, { navController.popBackStack() })
}

// Composable content for one navigation destination. It shows the account screen while
// the shared state is set and the login screen otherwise, and wires each screen's
// callbacks to navigation.

@Composable
fun AccountRoute(
    hasTokenState: MutableState<Boolean>,
    context: Context,
    controller: NavHostController,
    animatedScope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Reading hasTokenState.value during composition subscribes to it, so setting it anywhere
    // switches this destination between the account and login screens.
    when {
        hasTokenState.value -> Box(
            modifier = Modifier.statusBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Built only in the signed-in branch, on this entry's view model store.
            val model: AccountViewModel = viewModel(
                factory = AccountViewModelFactory(context)
            )

            // Only the in-memory flag is cleared here; the next MainScreen recomposition drops the
            // Dashboard tab.
            val onEvents: () -> Unit = remember(controller) {
                {
                    hasTokenState.value = false
                    controller.navigate(BottomNavItem.Events.route) {
                        // inclusive also pops the start destination, so Events becomes the root of
                        // the back stack.
                        popUpTo(controller.graph.startDestinationId) { inclusive = true }
                    }
                }
            }

            // Pushes onto the current stack, so back from edit profile returns to this screen.
            val onEditProfile: () -> Unit = remember(controller) {
                {
                    controller.navigate("edit_profile")
                }
            }

            // Opens the public profile route with the chosen integer id.
            val onProfileSelected: (Int) -> Unit = remember(controller) {
                { userId ->
                    controller.navigate("profile/$userId")
                }
            }

            // The arguments are positional, so their order must match AccountScreen's parameters.
            AccountScreen(
                model,
                onEvents,
                onEditProfile,
                onProfileSelected
            )
        }

        else -> Box(
            modifier = Modifier.statusBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Built only while signed out; on sign-in this branch leaves composition, so the view
            // model is no longer used.
            val model: AuthViewModel = viewModel(
                factory = AuthViewModelFactory(context)
            )

            // Setting the flag first recomposes MainScreen with the Dashboard tab; the navigation
            // then clears the stack so back cannot return to the login screen.
            val onDashboard: () -> Unit = remember(controller) {
                {
                    hasTokenState.value = true
                    controller.navigate(BottomNavItem.Dashboard.route) {
                        popUpTo(controller.graph.startDestinationId) { inclusive = true }
                    }
                }
            }

            // No popUpTo here, so the login screen stays below Events on the stack.
            val onEvents: () -> Unit = remember(controller) {
                {
                    controller.navigate(BottomNavItem.Events.route)
                }
            }

            // Lets the user read the legal documents before signing in; back returns here.
            val onLegalDocuments: () -> Unit = remember(controller) {
                {
                    controller.navigate("legal_documents")
                }
            }

            // Positional arguments must follow LoginScreen's parameter order.
            LoginScreen(
                model,
                onDashboard,
                onEvents,
                onLegalDocuments
            )
        }

    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Screen routes
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun EditProfileRoute(context: Context, navController: NavHostController, hasTokenState: MutableState<Boolean>, animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Content starts below the status bar.
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Scoped to the edit_profile back stack entry.
        val editProfileViewModel: EditProfileViewModel = viewModel(factory = EditProfileViewModelFactory(context))
        // On sign-out the flag is cleared first, so AccountRoute shows the login screen when the
        // Account destination opens.
        EditProfileScreen(
            viewModel = editProfileViewModel,
            onBack = { navController.popBackStack() },
            onSignedOut = {
                hasTokenState.value = false
                // Return to the account tab, clearing the back stack up to the start destination.
                navController.navigate(BottomNavItem.Account.route) {
                    // inclusive pops the start destination too, leaving Account as the only entry;
                    // launchSingleTop prevents a second copy.
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                    launchSingleTop = true
                }
            },
            onOpenLegalDocs = {
                navController.navigate("legal_documents")
            }
        )
    }
}

/**
 * Each action opens a legal_page route with a fixed slug, which basicPageEntry loads.
 */
@Composable
private fun LegalDocumentsRoute(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Back pops to whichever screen opened the list, the login screen or edit profile.
        LegalDocumentsScreen(
            onBack = { navController.popBackStack() },
            onOpenPrivacyPolicy = {
                navController.navigate("legal_page/privacypolicy")
            },
            onOpenUserAgreement = {
                navController.navigate("legal_page/useragreement")
            },
            onOpenContacts = {
                navController.navigate("legal_page/contacts")
            }
        )
    }
}

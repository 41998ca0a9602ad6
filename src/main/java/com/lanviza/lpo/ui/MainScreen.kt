package com.lanviza.lpo.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.lanviza.lpo.MainActivity
import com.lanviza.lpo.data.NotificationPrefsManager
import com.lanviza.lpo.network.TokenManager
import com.lanviza.lpo.ui.version.VersionCheckWrapper
import com.lanviza.lpo.ui.version.VersionViewModel
import com.lanviza.lpo.version.VersionViewModelFactory
import kotlinx.coroutines.delay

// This file shows part of the top-level functions of MainScreen.kt: the main screen
// composable with its startup effects.
// Members declared in other parts that this part uses:
// @Composable fun navigationBarItems(controller: NavHostController, list: List<BottomNavItem>, rowScope: RowScope)
// @Composable fun scaffoldContent(route: String?, controller: NavHostController, startRoute: String?, context: Context, state: MutableState<Boolean>, innerPadding: PaddingValues)

@Composable
fun MainScreen() {
    val context = LocalContext.current
    val navController = rememberNavController()
    val tokenManager = remember { TokenManager(context) }
    val notificationsPrefsManager = remember { NotificationPrefsManager(context) }

    val view = LocalView.current
    val backgroundColor = MaterialTheme.colorScheme.background
    val backgroundIsDark = isSystemInDarkTheme()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    if (!view.isInEditMode) {
        SideEffect {
            // Not run in edit mode, such as layout previews. SideEffect runs after every
            // successful recomposition, so the status bar follows route changes.
            val window = (view.context as Activity).window
            val insetsController = WindowCompat.getInsetsController(window, view)
            val isDashboard = currentRoute == BottomNavItem.Dashboard.route

            window.statusBarColor = Color.Transparent.toArgb()
            // Dark status bar icons on the Dashboard only, light icons on every other route.
            insetsController.isAppearanceLightStatusBars = !isDashboard
        }
    }

    /*------------------------------------------------------------------
     * Version check
     *-----------------------------------------------------------------*/
    val versionViewModel: VersionViewModel = viewModel(
        factory = VersionViewModelFactory(context)
    )

    val requestPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        notificationsPrefsManager.setEnabled(
            granted,
        )
    }

    val pendingRoute by MainActivity.pendingRoute.collectAsState()
    // Runs again whenever pendingRoute changes. Clearing it below re-triggers this effect with
    // null, which then does nothing.
    LaunchedEffect(pendingRoute) {
        pendingRoute?.let { route ->
            delay(500)
            try {
                navController.navigate(route)
            } catch (e: Exception) { e.printStackTrace() }
            MainActivity.pendingRoute.value = null
        }
    }

    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time MainScreen enters composition, not on
        // recomposition.
        versionViewModel.checkVersion(context)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that, no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
    /*------------------------------------------------------------------
     * Auth state
     *-----------------------------------------------------------------*/
    val hasTokenState = remember { mutableStateOf(tokenManager.getToken() != null) }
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
    // Dashboard is only in items when a token exists, so the start route is always one of the
    // shown items.
    val startRoute = if (hasToken) BottomNavItem.Dashboard.route else BottomNavItem.Events.route

/*------------------------------------------------------------------
 * UI
 *-----------------------------------------------------------------*/
    VersionCheckWrapper(viewModel = versionViewModel) {
        Scaffold(
            bottomBar = {
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.primary
                ) {
                    navigationBarItems(navController, items, this)
                }
            }
        ) { innerPadding ->
            scaffoldContent(currentRoute, navController, startRoute, context, hasTokenState, innerPadding)
        }
    }
}

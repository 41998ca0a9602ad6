package com.lanviza.lpo.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanviza.lpo.ui.account.EditProfileScreen
import com.lanviza.lpo.ui.account.EditProfileViewModel
import com.lanviza.lpo.ui.account.EditProfileViewModelFactory
import com.lanviza.lpo.ui.account.LegalDocumentsScreen

// ─────────────────────────────────────────────────────────────────────────────
// Screen routes
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun EditProfileRoute(context: Context, navController: NavHostController, showTopBar: MutableState<Boolean>, animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    // Status bar padding keeps the content clear of the status bar area.
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // viewModel() is scoped to this back stack entry, so the factory only builds the first
        // instance and later recompositions get the same one.
        val editProfileViewModel: EditProfileViewModel = viewModel(factory = EditProfileViewModelFactory(context))
        EditProfileScreen(
            viewModel = editProfileViewModel,
            onBack = { navController.popBackStack() },
            onSignedOut = {
                showTopBar.value = false
                // Return to the account tab, clearing the back stack up to the start destination.
                navController.navigate(BottomNavItem.Account.route) {
                    // Inclusive popUpTo on the start destination clears the whole stack, so Back
                    // from Account after sign-out cannot return to the signed-in profile screens.
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                    // Keeps a single Account entry on top instead of stacking a duplicate.
                    launchSingleTop = true
                }
            },
            onOpenLegalDocs = {
                navController.navigate("legal_documents")
            }
        )
    }
}

@Composable
private fun LegalDocumentsRoute(navController: NavHostController, animatedVisibilityScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
    Box(
        modifier = Modifier.statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // All three legal pages use the same legal_page route, differing only in the trailing
        // slug.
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

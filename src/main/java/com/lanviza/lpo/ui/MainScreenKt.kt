package com.lanviza.lpo.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanviza.lpo.auth.AuthViewModel
import com.lanviza.lpo.auth.AuthViewModelFactory
import com.lanviza.lpo.auth.LoginScreen
import com.lanviza.lpo.ui.account.AccountScreen
import com.lanviza.lpo.ui.account.AccountViewModel
import com.lanviza.lpo.ui.account.AccountViewModelFactory

// Composable content for one navigation destination. It shows the account screen while
// the shared state is set and the login screen otherwise, and wires each screen's
// callbacks to navigation.

@Composable
fun MainScreenContent(
    state: MutableState<Boolean>,
    context: Context,
    controller: NavHostController,
    animatedScope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    when {
        state.value -> Box(
            modifier = Modifier.statusBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // The factory is only used when the current owner has no instance yet.
            val model: AccountViewModel = viewModel(
                factory = AccountViewModelFactory(context)
            )

            // Keyed on the controller, so the same lambda is reused across recompositions until
            // the controller changes.
            val onEvents: () -> Unit = remember(controller) {
                {
                    // Flipping the shared state makes this content show the login branch the next
                    // time it is composed.
                    state.value = false
                    controller.navigate(BottomNavItem.Events.route) {
                        // Clearing the back stack up to and including the start destination means
                        // Back cannot return to the account screen after leaving it.
                        popUpTo(controller.graph.startDestinationId) { inclusive = true }
                    }
                }
            }

            val onEditProfile: () -> Unit = remember(controller) {
                {
                    controller.navigate("edit_profile")
                }
            }

            val onProfileSelected: (Int) -> Unit = remember(controller) {
                { userId ->
                    controller.navigate("profile/$userId")
                }
            }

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
            val model: AuthViewModel = viewModel(
                factory = AuthViewModelFactory(context)
            )

            val onDashboard: () -> Unit = remember(controller) {
                {
                    state.value = true
                    controller.navigate(BottomNavItem.Dashboard.route) {
                        // The back stack is cleared so Back cannot return to the login screen once
                        // signed in.
                        popUpTo(controller.graph.startDestinationId) { inclusive = true }
                    }
                }
            }

            // Unlike the account side, this keeps the login screen on the back stack, so Back
            // returns to it.
            val onEvents: () -> Unit = remember(controller) {
                {
                    controller.navigate(BottomNavItem.Events.route)
                }
            }

            val onLegalDocuments: () -> Unit = remember(controller) {
                {
                    controller.navigate("legal_documents")
                }
            }

            LoginScreen(
                model,
                onDashboard,
                onEvents,
                onLegalDocuments
            )
        }

    }
}

/*
 * Keeps two fixed composable lambdas for the public profile screen: a back-arrow icon with a
 * Russian content description, and a retry label.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas for the back icon and the retry button of the public profile screen.
object ComposableSingletonsPublicProfileScreenKt {

internal val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Назад") }

/**
 * The RowScope receiver fits a button content slot, and the label uses labelLarge.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = { Text("Повторить",
style = MaterialTheme.typography.labelLarge) }
}

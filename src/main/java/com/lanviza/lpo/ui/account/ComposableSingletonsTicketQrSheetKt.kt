/*
 * Keeps two fixed composable lambdas for the ticket QR bottom sheet: the standard Material 3 drag
 * handle and a confirm label.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas for the drag handle and the confirm button of the ticket QR sheet.
object ComposableSingletonsTicketQrSheetKt {

internal val dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }

/**
 * The color is fixed white and is not taken from the theme.
 */
internal val confirmButtonText: @Composable RowScope.() -> Unit = { Text(text = "ПОНЯТНО",
color = Color.White) }
}

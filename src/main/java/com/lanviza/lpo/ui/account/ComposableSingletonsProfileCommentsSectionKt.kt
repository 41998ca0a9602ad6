/*
 * Holds fixed composable lambdas for a confirmation dialog that deletes a comment and for the
 * comment input's cancel and send controls, with Russian texts and one close icon. As object
 * fields they are created once, so every use shares the same instance. None takes parameters, and
 * styles and colors are read from MaterialTheme when each is composed.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas for the comment delete dialog and the comment input of the profile comments section.
object ComposableSingletonsProfileCommentsSectionKt {

internal val deleteDialogTitle: @Composable () -> Unit = { Text(text = "Удалить комментарий?",
style = MaterialTheme.typography.titleLarge) }

internal val deleteDialogText: @Composable () -> Unit = { Text(text = "Вы уверены, что хотите удалить этот комментарий? Это действие нельзя отменить.",
style = MaterialTheme.typography.bodyMedium) }

/**
 * The RowScope receiver fits a button content slot, and the error color marks this label as the
 * destructive choice.
 */
internal val deleteButtonText: @Composable RowScope.() -> Unit = { Text(text = "Удалить",
color = MaterialTheme.colorScheme.error) }

internal val cancelButtonText: @Composable RowScope.() -> Unit = { Text(text = "Отмена",
color = MaterialTheme.colorScheme.primary) }

internal val cancelReplyIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Close, contentDescription = "Отмена",
modifier = Modifier.size(16.dp),
tint = MaterialTheme.colorScheme.primary) }

/**
 * The white color is fixed and does not follow the theme, unlike the other texts here.
 */
internal val sendButtonText: @Composable RowScope.() -> Unit = { Text(text = "Отправить",
color = Color.White) }
}

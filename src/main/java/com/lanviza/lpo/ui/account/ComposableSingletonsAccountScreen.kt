/*
 * Holds fixed composable lambdas that supply icon and label content for the account screen, each
 * created once in an object so every caller reads the same instance. Three take a RowScope
 * receiver and must be passed to a Row-based content slot such as a button's; the settings icon
 * takes none. None take parameters, so their text and colors come only from literals or the
 * current MaterialTheme.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsAccountScreen {
    /**
     * The content description lets accessibility services announce this icon, and its tint follows
     * the theme's secondary color.
     */
    val settingsIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Настройки",
            tint = MaterialTheme.colorScheme.secondary
        )
    }

    /**
     * The receiving Row lays these out side by side: icon, an 8dp gap, then the label.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Повторить"
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Повторить",
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * The label takes the theme's error color rather than the default content color.
     */
    val logoutTextLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = "Выйти из аккаунта",
            color = MaterialTheme.colorScheme.error
        )
    }

    val qrButtonLambda: @Composable RowScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null content description marks the icon as decorative, so screen readers read only
            // the text beside it.
            Icon(
                imageVector = Icons.Default.QrCode,
                contentDescription = null,
                tint = Color.White
            )
            // The 12dp gap here is wider than the 8dp gap in the retry content.
            Spacer(Modifier.width(12.dp))
            Text(
                text = "ПОКАЗАТЬ QR-БИЛЕТ",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }

}

/*
 * Holds composable lambdas that are built once and reused by callers as content slots for buttons,
 * dialog actions and a dialog title.
 */
package com.lanviza.lpo.ui.version

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.ui.theme.LpoAccent

// Shared button and dialog contents used by the version screens
object ComposableSingletonsVersionScreensKt {
    /**
     * The RowScope receiver lets this lambda be passed straight to a button's content slot.
     */
    internal val rustoreButtonText: @Composable RowScope.() -> Unit = {
        Text("ОБНОВИТЬ В RUSTORE", color = Color.White, fontWeight = FontWeight.Bold)
    }

    internal val apkButtonText: @Composable RowScope.() -> Unit = {
        Text("СКАЧАТЬ APK", color = Color.White, fontWeight = FontWeight.Bold)
    }

    /**
     * The icon has no content description because the text beside it names the action, and an 8 dp
     * spacer separates the two.
     */
    internal val showQrButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.QrCode, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("ПОКАЗАТЬ QR-БИЛЕТ", fontWeight = FontWeight.Bold)
    }

    internal val dialogApkText: @Composable RowScope.() -> Unit = {
        Text("Скачать APK", color = LpoAccent, fontWeight = FontWeight.Bold)
    }

    internal val dialogRustoreText: @Composable RowScope.() -> Unit = {
        Text("RuStore", color = Color(0xFF005BFF), fontWeight = FontWeight.Bold)
    }

    /**
     * The gray, non-bold text sets this action apart from the bold download choices.
     */
    internal val laterText: @Composable RowScope.() -> Unit = {
        Text("Позже", color = Color.Gray)
    }

    /**
     * This lambda has no RowScope receiver, so it fits a plain composable slot such as a dialog
     * title.
     */
    internal val updateDialogTitle: @Composable () -> Unit = {
        Text("Доступно обновление")
    }
}

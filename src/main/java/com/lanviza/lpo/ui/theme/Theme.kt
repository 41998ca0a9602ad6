/*
 * Wraps content in a Material 3 theme built from the brand palette and custom typography, and
 * makes the status bar transparent; a screen such as the splash can then set its own colour from
 * its own side effect.
 */
package com.lanviza.lpo.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView

/**
 * The on* colours are what Material components use for text and icons over the matching colour,
 * e.g. white text on the accent primary.
 */
private val LightColorScheme = lightColorScheme(
    primary = LpoAccent,
    onPrimary = LpoBackground,

    secondary = LpoDark,
    onSecondary = LpoBackground,

    background = LpoBackground,
    onBackground = LpoText,
    surface = LpoBackground,
    onSurface = LpoText,

    error = LpoError,
    onError = LpoBackground
)

@Composable
fun LPO2Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = LightColorScheme

    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window

            window.statusBarColor = Color.Transparent.toArgb()
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

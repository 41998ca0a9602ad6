/*
 * Brand palette constants in ARGB form, used by the theme's colour scheme and text styles.
 */
package com.lanviza.lpo.ui.theme

import androidx.compose.ui.graphics.Color

val LpoAccent = Color(0xFF740000)
val LpoDark = Color(0xFF0E0000)
val LpoBackground = Color(0xFFFFFFFF)
val LpoText = Color(0xFF000000)
val LpoError = Color(0xFFB00020)
val LpoSuccess = Color(0xFF4BB543)
val LpoWarning = Color(0xFFE9D502)

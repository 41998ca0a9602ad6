/*
 * Shows a full-screen splash in a fixed dark red with a centred logo, recolours the status bar to
 * match, and calls onNavigateNext after a fixed pause so the caller can move on.
 */
package com.lanviza.lpo.ui.splash

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import coil.compose.AsyncImage
import com.lanviza.lpo.R
import kotlinx.coroutines.delay

@Composable
fun AnimatedSplashScreen(onNavigateNext: () -> Unit) {
    val backgroundColor = Color(0xFF8E0103)

    val view = LocalView.current

    // 1. ИКОНКИ ВРЕМЕНИ И ЗАРЯДА В СТАТУС-БАРЕ
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the status bar colour and light
        // icons are reapplied on each recomposition; the edit-mode check skips this in layout
        // previews.
        SideEffect {
            val window = (view.context as Activity).window

            // Устанавливаем цвет нашего сплэша
            window.statusBarColor = backgroundColor.toArgb()

            val windowInsetsController = WindowCompat.getInsetsController(window, view)

            // 2. ДЕЛАЕМ ИКОНКИ СВЕТЛЫМИ (false), ЧТОБЫ ОНИ БЫЛИ БЕЛЫМИ И КРАСИВЫМИ
            // Так как фон на сплэше темный (0xFF8E0103)
            windowInsetsController.isAppearanceLightStatusBars = false
        }
    }

    // With a Unit key the timer starts once when the screen enters composition; if the screen
    // leaves first, the coroutine is cancelled and onNavigateNext is not called.
    LaunchedEffect(key1 = Unit) {
        delay(2500)
        onNavigateNext()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = R.drawable.logo_anim,
            contentDescription = "Логотип загрузки",
            modifier = Modifier.size(350.dp)
        )
    }
}

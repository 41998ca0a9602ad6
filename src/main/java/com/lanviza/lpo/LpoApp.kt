/*
 * App root composable; all it renders is MainScreen, with nothing wrapped around it.
 */
package com.lanviza.lpo

import androidx.compose.runtime.Composable
import com.lanviza.lpo.ui.MainScreen

@Composable
fun LpoApp() {
    MainScreen()
}

/*
 * Fixed set of bottom navigation destinations, each pairing a route string with its tab label and
 * a Material icon. Because the class is sealed, a when over BottomNavItem can cover all five
 * objects without an else branch. The route strings are the values navigation matches on, so each
 * must differ.
 */
package com.lanviza.lpo.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavItem(val route: String, val title: String, val icon: ImageVector) {
    object Dashboard : BottomNavItem("dashboard", "Главная", Icons.Default.Dashboard)
    object Events : BottomNavItem("events", "Афиша", Icons.Default.Event)
    object Gallery : BottomNavItem("gallery", "Галерея", Icons.Default.PhotoLibrary)
    object Info : BottomNavItem("info", "Инфо", Icons.Default.Info)
    object Account : BottomNavItem("account", "Профиль", Icons.Default.Person)
}

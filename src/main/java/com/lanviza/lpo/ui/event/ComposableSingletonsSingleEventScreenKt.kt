/*
 * Two composable lambdas for the single-event screen: a back-arrow icon, and white retry text that
 * takes a RowScope receiver so it can fill a Button's row content.
 */
package com.lanviza.lpo.ui.event

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * As vals on an object, each lambda is created once and reused on every recomposition.
 */
object ComposableSingletonsSingleEventScreenKt {
    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Назад")
    }

    // Content of the retry button
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text("Повторить", color = Color.White)
    }
}

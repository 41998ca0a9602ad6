/*
 * Shared full-screen error layout: a gray, centered message above an accent-colored retry button.
 * The caller provides the message and the retry action, and this function only arranges them and
 * applies the styling.
 */
package com.lanviza.lpo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.ui.theme.LpoAccent

/**
 * A screen's load error: the message and a retry button whose content the screen supplies.
 */
@Composable
fun ErrorWithRetry(message: String, onRetry: () -> Unit, retryContent: @Composable RowScope.() -> Unit) {
    // fillMaxSize with Arrangement.Center places the pair in the middle of whatever space the
    // caller gives, such as the full Box in AccountScreen's error branch.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, color = Color.Gray, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        // retryContent is handed to the Button unchanged as its RowScope slot, so this function
        // sets only the click action and the container color.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = LpoAccent),
            content = retryContent
        )
    }
}

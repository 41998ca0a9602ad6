package com.lanviza.lpo.ui.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver lets this lambda be passed straight in as a Button content slot.
 */
internal val refreshButtonContent: @Composable RowScope.() -> Unit =
    {
        Icon(Icons.Default.Refresh, contentDescription = "Повторить")
        Spacer(modifier = Modifier.width(8.dp))
        Text("Повторить", style = MaterialTheme.typography.labelLarge)
    }

/**
 * The icon has a null description because the text beside it already says what the button does.
 */
internal val openInNewTextContent: @Composable RowScope.() ->Unit =
    {
        Icon(Icons.Default.OpenInNew, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text("Больше фотографий — в альбоме ВК",
            style = MaterialTheme.typography.labelLarge)
    }

/**
 * No RowScope receiver, so it fits a plain content slot. The tint is fixed white rather than taken
 * from the theme.
 */
internal val closeIconContent: @Composable () ->Unit =
    {
        Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = Color.White)
    }

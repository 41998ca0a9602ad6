/*
 * Reusable Compose UI pieces for the info screens: a back-arrow icon, a retry button's
 * icon-and-label content, and two lazy-grid section headings. Each is stored once as a lambda on
 * an object, so callers share the same instance instead of building a new one on each use.
 */
package com.lanviza.lpo.ui.info

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanviza.lpo.ui.home.SectionTitle

/** Shared composable lambdas used by the info screens. */
internal object ComposableSingletons {

    /**
     * The Russian contentDescription labels the icon for screen readers. The icon has no click
     * handling of its own.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад"
        )
    }

    /**
     * The RowScope receiver means this can only run where a row scope is given, such as a Button's
     * content slot.
     */
    val refreshButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = "Повторить"
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "Повторить",
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * The LazyGridItemScope receiver lets this be passed directly as a lazy grid item's content.
     */
    val mainOrganizerTitle: @Composable LazyGridItemScope.() -> Unit = {
        SectionTitle("Главный организатор")
    }

    /**
     * The 8 dp spacer puts a gap above the heading, separating it from the grid items before it.
     */
    val teamTitle: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        SectionTitle("Команда")
    }
}

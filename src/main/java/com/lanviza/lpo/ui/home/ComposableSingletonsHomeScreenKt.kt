/*
 * Holds three fixed composable lambdas for the home screen: a section heading reading "Скоро", a
 * centred message for an empty event list, and the icon-plus-label content of a retry button.
 * Because they are object vals, each lambda is built once and the same instance is reused wherever
 * it is passed.
 */
package com.lanviza.lpo.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsHomeScreenKt {
  /**
   * The LazyItemScope receiver means this can only run as the content of a lazy list item.
   */
  internal val soonTitle: @Composable LazyItemScope.() -> Unit = {
      SectionTitle("Скоро")
  }

  internal val emptyEventsText: @Composable LazyItemScope.() -> Unit = {
      Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
        Text(
          text = "Здесь пока нет мероприятий",
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.titleLarge)
      }
  }

  /**
   * The RowScope receiver fits a button's content slot, and the 8.dp spacer separates the icon
   * from its label.
   */
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Повторить")
      Spacer(Modifier.width(8.dp))
      Text(text = "Повторить", style = MaterialTheme.typography.labelLarge)
  }
}

/*
 * Keeps the schedule screen's fixed bits of UI as lambdas built once: the top-bar title, the back
 * icon, the retry button's contents and a divider. Callers can pass the same instance on every
 * recomposition instead of creating a new lambda each time.
 */
package com.lanviza.lpo.ui.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsScheduleScreenKt {
  // Top bar title
  internal val topBarTitle: @Composable () -> Unit = {
      Text("РАСПИСАНИЕ", fontWeight = FontWeight.Bold)
  }

  // Top bar navigation icon
  internal val backIcon: @Composable () -> Unit = {
      Icon(Icons.Default.ArrowBack, "Назад")
  }

  // Content of the retry button
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Refresh, null)
      Spacer(Modifier.width(8.dp))
      Text("Повторить")
  }

  /**
   * The divider uses a transparent colour, so it takes up a divider's space without drawing a
   * visible line.
   */
  internal val transparentDivider: @Composable () -> Unit = {
      HorizontalDivider(color = Color.Transparent)
  }
}

/*
 * Holds fixed composable lambdas for a notifications screen: the top bar title, the back and clear
 * icons, and the title, warning text and two button labels of a confirmation dialog for clearing
 * the history. The receiverless lambdas fit plain slots such as a title or an icon, and the
 * RowScope ones fit button content. Colours are set directly here instead of coming from the
 * theme.
 */
package com.lanviza.lpo.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsNotificationsScreenKt {
  internal val topBarTitle: @Composable () -> Unit = {
      Text(
        text = "УВЕДОМЛЕНИЯ",
        fontWeight = FontWeight.Bold)
  }

  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Назад")
  }

  internal val clearIcon: @Composable () -> Unit = {
      // The tint is fixed black and ignores the theme content colour.
      Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "Очистить",
        tint = Color.Black)
  }

  /**
   * The explicit fontSize and fontWeight override the values in labelLarge, so only that style's
   * other attributes take effect.
   */
  internal val clearDialogTitle: @Composable () -> Unit = {
      Text(
        text = "Очистить историю?",
        color = Color.Black,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge)
  }

  /**
   * The message warns the user that deleting all notifications cannot be undone.
   */
  internal val clearDialogText: @Composable () -> Unit = {
      Text(text = "Вы действительно хотите удалить все уведомления? Это действие нельзя отменить.",
          color = Color.DarkGray)
  }

  /**
   * 0xFFD32F2F is an ARGB value with full alpha, giving the destructive delete button a red label.
   */
  internal val deleteButtonText: @Composable RowScope.() -> Unit = {
      Text(
        text = "Удалить",
        color = Color(0xFFD32F2F),
        fontWeight = FontWeight.Bold)
  }

  /**
   * The cancel label uses plain black so it stands apart from the red delete label.
   */
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
      Text(text = "Отмена", color = Color.Black)
  }
}

package com.lanviza.lpo.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * None of these lambdas capture values, so one instance per property serves every composition of
 * the notifications screen.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$NotificationsScreenKt` {
  /**
   * The key passed to composableLambdaInstance must stay unique within this object and match the
   * property it backs.
   */
  internal val `lambda$-1249108232`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1249108232, false) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C56@2079L49:NotificationsScreen.kt#o557jn")
        // Check if this composition is skippable.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          // These lambdas take no scope argument, so the mask is 3 and the skip value is 2,
          // instead of 0x11 and 16 as in the RowScope lambdas below. Bit 0 still forces execution.
          if (isTraceInProgress()) traceEventStart(-1249108232, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$-1249108232.<anonymous> (NotificationsScreen.kt:56)"
              )
          Text(
            text = "УВЕДОМЛЕНИЯ",
            fontWeight = FontWeight.Bold)
          if (isTraceInProgress()) traceEventEnd()
        } else {
          // A skipped body must still close its group so the following siblings stay aligned.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  internal val `lambda$-1498002856`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1498002856, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C59@2247L59:NotificationsScreen.kt#o557jn")
      // Check if this composition is skippable.
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(-1498002856, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$-1498002856.<anonymous> (NotificationsScreen.kt:59)"
              )
          Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Назад")
          if (isTraceInProgress()) traceEventEnd()
      } else {
          composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  internal val `lambda$-1249038042`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1249038042, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C65@2533L225:NotificationsScreen.kt#o557jn")
      // Check if this composition is skippable.
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(-1249038042, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$-1249038042.<anonymous> (NotificationsScreen.kt:65)"
              )
          // 0xFFD32F2F-style ARGB literals put alpha in the top byte, so 0xFF000000 is fully
          // opaque black. The tint is fixed and ignores the theme content colour.
          Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = "Очистить",
            tint = Color(0xFF000000))
          if (isTraceInProgress()) traceEventEnd()
      } else {
          composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  internal val `lambda$125521543`: Function2<Composer, Int, Unit> = composableLambdaInstance(125521543, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C167@6922L10,163@6735L264:NotificationsScreen.kt#o557jn")
      // Check if this composition is skippable.
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(125521543, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$125521543.<anonymous> (NotificationsScreen.kt:163)"
              )
          // The explicit color, fontSize and fontWeight override the matching values from
          // labelLarge. Only the remaining attributes come from the style.
          Text(
            text = "Очистить историю?",
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge)
          if (isTraceInProgress()) traceEventEnd()
      } else {
          composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  internal val `lambda$1464284966`: Function2<Composer, Int, Unit> = composableLambdaInstance(1464284966, false) { composer: Composer, changed: Int ->
      sourceInformation(composer, "C172@7052L175:NotificationsScreen.kt#o557jn")
      // Check if this composition is skippable.
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(1464284966, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$1464284966.<anonymous> (NotificationsScreen.kt:172)"
              )
          Text(text = "Вы действительно хотите удалить все уведомления? Это действие нельзя отменить.",
              color = Color.DarkGray)
          if (isTraceInProgress()) traceEventEnd()
      } else {
          composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  /**
   * The RowScope argument is unused by the body, so the skip test reads only the bits in 0x11 and
   * never the scope's own change bits.
   */
  internal val `lambda$1808240302`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1808240302, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C186@7615L72:NotificationsScreen.kt#o557jn")
        // Check if this composition is skippable.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(1808240302, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$1808240302.<anonymous> (NotificationsScreen.kt:186)"
              )
          // The alpha byte FF makes this colour fully opaque. It is a fixed value, so it does not
          // follow light or dark theme changes.
          Text(
            text = "Удалить",
            color = Color(0xFFD32F2F),
            fontWeight = FontWeight.Bold)
          if (isTraceInProgress()) traceEventEnd()
        } else {
          composer.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$190799852`: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(190799852, false) { _: RowScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C193@7902L35:NotificationsScreen.kt#o557jn")
        // Check if this composition is skippable.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(190799852, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$NotificationsScreenKt.lambda\$190799852.<anonymous> (NotificationsScreen.kt:193)"
              )
          // Color.Black is fixed here as well, matching the dialog title rather than the theme
          // colours.
          Text(text = "Отмена", color = Color.Black)
          if (isTraceInProgress()) traceEventEnd()
        } else {
          composer.skipToGroupEnd()
        }
      } as Function3<RowScope, Composer, Int, Unit>
}

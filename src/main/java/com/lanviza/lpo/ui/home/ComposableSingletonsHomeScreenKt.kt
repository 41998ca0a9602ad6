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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every property here holds one shared lambda that captures no values, so each composition of the
 * home screen reuses the same object and none are created per recomposition.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$HomeScreenKt` {
  /**
   * The integer key must stay unique within this object and unchanged. The false flag marks the
   * lambda as not tracking captured state, which holds because it captures nothing.
   */
  internal val `lambda$944017780`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(944017780, false) { _: LazyItemScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C357@12875L21:HomeScreen.kt#o557jn")
        // Check if this composition is skippable.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          // The body runs unless the bits masked by 0x11 equal exactly 16. Bit 0 is also passed
          // separately, so a forced recomposition always executes.
          if (isTraceInProgress()) traceEventStart(944017780, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$HomeScreenKt.lambda\$944017780.<anonymous> (HomeScreen.kt:357)"
              )
          SectionTitle("Скоро")
          if (isTraceInProgress()) traceEventEnd()
        } else {
          // A skipped body must still close its group so the following siblings stay aligned.
          composer.skipToGroupEnd()
        }
      } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$2130416620`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(2130416620, false) { _: LazyItemScope, composer: Composer, changed: Int ->
        sourceInformation(composer, "C384@13708L478:HomeScreen.kt#o557jn")
        // Check if this composition is skippable.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          if (isTraceInProgress()) traceEventStart(2130416620, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$HomeScreenKt.lambda\$2130416620.<anonymous> (HomeScreen.kt:384)"
              )
          // The Box fills the width so that Center alignment centres the message horizontally, 40
          // dp below the top.
          Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
            Text(
              text = "Здесь пока нет мероприятий",
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.titleLarge)
          }
          if (isTraceInProgress()) traceEventEnd()
        } else {
          composer.skipToGroupEnd()
        }
      } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$-450306682`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-450306682, false) { _: RowScope, composer: Composer, changed: Int ->
      sourceInformation(composer, "C569@20799L61,570@20873L39,571@20965L10,571@20925L62:HomeScreen.kt#o557jn")
      // Check if this composition is skippable.
      if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
          // The start and end trace calls sit inside the same branch, so they are always emitted
          // as a pair or not at all.
          if (isTraceInProgress()) traceEventStart(-450306682, changed, -1,
              "com.lanviza.lpo.ui.home.ComposableSingletons\$HomeScreenKt.lambda\$-450306682.<anonymous> (HomeScreen.kt:569)"
              )
          // The order sets the left-to-right placement within the row: icon, an 8 dp gap, then the
          // label.
          Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Повторить")
          Spacer(Modifier.width(8.dp))
          Text(text = "Повторить", style = MaterialTheme.typography.labelLarge)
          if (isTraceInProgress()) traceEventEnd()
      } else {
          composer.skipToGroupEnd()
      }
  } as Function3<RowScope, Composer, Int, Unit>
}

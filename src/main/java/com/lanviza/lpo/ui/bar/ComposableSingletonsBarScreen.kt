/*
 * Holds fixed pieces of the bar screen UI as composable lambdas stored in vals of an internal
 * object. Each is built once when the object initializes, and every caller shares the same
 * instance. The receiver type of each lambda sets where it can be passed: the header needs an
 * AnimatedVisibilityScope, the empty-history text a LazyItemScope, and the four button labels a
 * RowScope such as a button's content slot.
 */
package com.lanviza.lpo.ui.bar

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanviza.lpo.ui.schedule.TextMain
import com.lanviza.lpo.ui.schedule.TextSub

internal object ComposableSingletonsBarScreenKt {
    /**
     * A bold title sits over a centered line telling the guest that the bartender will see the
     * order. The trailing spacer leaves 10.dp before whatever follows the header.
     */
    internal val menuHeader: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("МЕНЮ БАРА", color = TextMain, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.height(8.dp))
            Text("Выберите напиток. Бармен увидит ваш заказ и начнет его готовить.", color = TextSub, fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(10.dp))
        }
    }

    /**
     * A single centered line is shown when the order history is empty. fillMaxWidth is needed so
     * that TextAlign.Center centers it across the whole width.
     */
    internal val emptyHistoryText: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Text("История пуста", Modifier.fillMaxWidth().padding(vertical = 10.dp), color = Color(0xFF9CA3AF), fontSize = 14.sp, textAlign = TextAlign.Center)
    }

    internal val retryButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        // contentDescription is null, so accessibility relies on the retry text that follows the
        // icon.
        Icon(Icons.Default.Refresh, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Повторить")
    }

    /**
     * The cancel label keeps the default content color, while the order and confirm labels set
     * white text; all three are 18.sp bold.
     */
    internal val cancelButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Отмена", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    internal val orderButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Заказать", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    internal val okButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Понятно", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/*
 * Holds fixed Compose lambdas for payment-related labels and button contents as vals of a
 * singleton object, so each is created once and the same instance is passed on every use rather
 * than a new lambda per recomposition.
 */
package com.lanviza.lpo.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsApplicationStatusCardKt {
    /**
     * The RowScope receiver lets these render inside row-based content slots, such as a
     * button's content.
     */
    internal val checkPaymentText: @Composable RowScope.() -> Unit = { Text("Проверить оплату") }
    internal val cancelAndRetryText: @Composable RowScope.() -> Unit = { Text(text = "Отменить и попробовать снова", color = Color.Gray) }
    /**
     * With no receiver, this fits slots that take a plain composable.
     */
    internal val minimumAmountLabel: @Composable () -> Unit = { Text("Сумма платежа (руб)") }
    internal val payMinimumText: @Composable RowScope.() -> Unit = { Text(text = "ОПЛАТИТЬ ЧЕРЕЗ СБП", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
    /**
     * Same label as minimumAmountLabel, but kept as a separate instance.
     */
    internal val partialAmountLabel: @Composable () -> Unit = { Text("Сумма платежа (руб)") }
    internal val payPartialText: @Composable RowScope.() -> Unit = { Text(text = "ОПЛАТИТЬ ЧЕРЕЗ СБП", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
    /**
     * payMinimumText, payPartialText and payFullText render identical bold white text, so
     * changing one leaves the others unchanged.
     */
    internal val payFullText: @Composable RowScope.() -> Unit = { Text(text = "ОПЛАТИТЬ ЧЕРЕЗ СБП", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
}

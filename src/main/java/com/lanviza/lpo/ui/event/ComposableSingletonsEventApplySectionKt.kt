package com.lanviza.lpo.ui.event

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Button contents for the apply section that take no parameters, each held once as a value so
 * every recomposition passes its button the same lambda instance.
 */
object ComposableSingletonsEventApplySectionKt {
    // Content of the button that submits the application
    internal val submitButtonText: @Composable RowScope.() -> Unit = {
        Text(
            "ПОДАТЬ ЗАЯВКУ",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Content of the cancel text button
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Отмена", color = Color.Gray)
    }

    // Content of the button that picks a ticket
    internal val chooseTicketButtonText: @Composable RowScope.() -> Unit = {
        Text("ВЫБРАТЬ ЭТОТ БИЛЕТ", color = Color.White)
    }
}

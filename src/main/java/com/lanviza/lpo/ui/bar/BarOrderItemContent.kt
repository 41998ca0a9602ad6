/*
 * Item content that draws the order at the given index as a HistoryOrderCard and
 * ignores the LazyItemScope receiver.
 */
package com.lanviza.lpo.ui.bar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lanviza.lpo.network.BarOrder

class BarOrderItemContent(
    private val items: List<BarOrder>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        HistoryOrderCard(order = items[index])
    }
}

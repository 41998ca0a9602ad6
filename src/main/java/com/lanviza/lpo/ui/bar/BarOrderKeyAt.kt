/*
 * Maps a list index to the key function's result for the order at that index.
 */
package com.lanviza.lpo.ui.bar

import com.lanviza.lpo.network.BarOrder

class BarOrderKeyAt(
    private val key: (BarOrder) -> Any,
    private val items: List<BarOrder>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

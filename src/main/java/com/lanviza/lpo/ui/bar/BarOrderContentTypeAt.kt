/*
 * Maps a list index to the content type that the given function computes for the order at that
 * index.
 */
package com.lanviza.lpo.ui.bar

import com.lanviza.lpo.network.BarOrder

class BarOrderContentTypeAt(
    private val contentType: (BarOrder) -> Any?,
    private val items: List<BarOrder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

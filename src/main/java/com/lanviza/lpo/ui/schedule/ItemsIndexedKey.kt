/*
 * Turns an (index, item) key function into one that takes only the index, looking the item up in
 * items.
 */
package com.lanviza.lpo.ui.schedule

internal class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}

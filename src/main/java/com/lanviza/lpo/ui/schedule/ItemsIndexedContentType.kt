package com.lanviza.lpo.ui.schedule

// Every item has the same (null) content type.
internal class ItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Indexing still throws for an out-of-range index; the item is ignored.
     */
    override fun invoke(index: Int) = items[index].let { null }
}

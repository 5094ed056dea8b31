/*
 * Maps a list index to its item's key by applying key to items[index]; an out-of-range index
 * throws.
 */
package com.brivenix.app.ui.live

internal class NovLiveItemsKeyLookup2(
    val key: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key.invoke(this.items.get(index))
    }
}

/*
 * Maps a list index to the content type that contentType gives for items[index]; an out-of-range
 * index throws.
 */
package com.brivenix.app.ui.live

internal class NovLiveItemsTypeLookup2(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}

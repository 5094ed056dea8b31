/*
 * Maps an index to contentType applied to items at that index; the index must be within items.
 */
package com.brivenix.app.ui.player

internal class ChannelOverlayItemType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val it = items[i]
        return contentType(it)
    }
}

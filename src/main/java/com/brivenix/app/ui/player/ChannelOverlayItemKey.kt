/*
 * Maps an index to key applied to items at that index; the index must be within items.
 * Adapts a per-item key function into an index lookup over a fixed item list.
 */
package com.brivenix.app.ui.player

// ChannelOverlay — key provider for the category list.

internal class ChannelOverlayItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}

/*
 * Adapts a per-item key function to position lookup in the given items list.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

internal class RecentChannelsKeyIndex(
    val key: (Item) -> Any,
    val items: List<Item>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}

/*
 * Adapts a per-item content-type function to position lookup in items; the index must be within
 * the list.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

internal class RecentChannelsContentTypeIndex(
    val contentType: (Item) -> Any?,
    val items: List<Item>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}

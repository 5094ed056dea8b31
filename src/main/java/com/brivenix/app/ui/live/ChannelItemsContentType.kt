/*
 * Applies contentType to the item at the given index, so each index gets a content type that may
 * be null.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

internal class ChannelItemsContentType(
    private val contentType: (Item) -> Any?,
    private val items: List<Item>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

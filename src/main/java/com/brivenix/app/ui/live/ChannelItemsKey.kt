/*
 * Turns a list index into the key function's result for the item there.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

internal class ChannelItemsKey(
    private val key: (Item) -> Any,
    private val items: List<Item>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Maps a row index to a key by passing it with its Item.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

class PickItemsKey(
    private val items: List<Item>,
    private val key: (index: Int, item: Item) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

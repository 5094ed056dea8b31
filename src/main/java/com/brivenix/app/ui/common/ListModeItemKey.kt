/*
 * Turns a key function of index and item into the index-only key lambda that a lazy grid takes.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

internal class ListModeItemKey(
    val key: (Int, Item) -> Any,
    val items: List<Item>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

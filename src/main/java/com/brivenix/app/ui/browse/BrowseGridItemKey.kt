/*
 * Adapts an index-and-item key function to the grid's index-only key lambda; every index must be
 * valid for items.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

// grid item key, taken from the key function applied to index and item.
class BrowseGridItemKey(private val key: (Int, Item) -> Any, private val items: List<Item>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

/*
 * Turns a lazy-list index into a key by passing it and items[index] to key.
 */
package com.brivenix.app.ui.browse

import com.brivenix.app.domain.Item

internal class CinemaItemKey(
    private val key: (Int, Item) -> Any,
    private val items: List<Item>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}

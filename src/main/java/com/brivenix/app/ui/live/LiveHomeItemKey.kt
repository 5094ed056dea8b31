/*
 * Turns an (index, row) key function into an index-only key by looking up each row.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

private class LiveHomeItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Pair<String, List<Item>>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

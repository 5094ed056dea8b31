/*
 * Adapts a per-entry key lambda to an index-only key function by looking up the entry in items.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

// Schluessel eines Eintrags aus Index und Eintrag.
class TileModeKey(private val key: (Int, Pair<String, List<Item>>) -> Any, private val items: List<Pair<String, List<Item>>>) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}

/*
 * Every tile gets content type null; indexing items still throws when the index is out of range.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

// Liefert fuer jede Kachel denselben Inhalts-Typ (null).
class TileModeContentType(private val items: List<Pair<String, List<Item>>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}

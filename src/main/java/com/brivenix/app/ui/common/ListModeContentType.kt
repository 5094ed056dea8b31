/*
 * Every list block gets content type null; indexing items still throws on an out-of-range index.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

// Liefert fuer jeden Block denselben Inhalts-Typ (null).
class ListModeContentType(private val items: List<Pair<String, List<Item>>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}

/*
 * Maps a list index to the key computed for the item there.
 */
package com.brivenix.app.ui.detail

internal class SimilarRowKeyAt(private val key: ((item: Any) -> Any), private val items: List<Any>) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(p1: Int): Any = key.invoke(items[p1])
}

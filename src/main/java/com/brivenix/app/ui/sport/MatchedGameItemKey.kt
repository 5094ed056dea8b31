/*
 * Turns an (index, item) key function into an index-only lookup.
 */
package com.brivenix.app.ui.sport

internal class MatchedGameItemKey(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}

/*
 * Content-type lookup that always returns null, giving every item one type.
 */
package com.brivenix.app.ui.sport

internal class MatchedGameItemType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        val g = items[p1]
        return null
    }
}

/*
 * Turns a per-game key function into an index-based one by looking up items.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class MatchItemKey(
    private val key: (SportData.Game) -> Any,
    private val items: List<SportData.Game>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must be within items, or the list lookup throws.
        return key.invoke(items[index])
    }
}

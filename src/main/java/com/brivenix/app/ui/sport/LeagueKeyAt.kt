/*
 * Turns a per-league key function into an index-based one by looking up items[index].
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class LeagueKeyAt(
    private val key: (SportData.League) -> Any,
    private val items: List<SportData.League>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

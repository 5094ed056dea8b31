/*
 * Adapts a per-game key function to take a list index via items[index].
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class GameKeyAt(
    private val key: (SportData.Game) -> Any,
    private val items: List<SportData.Game>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

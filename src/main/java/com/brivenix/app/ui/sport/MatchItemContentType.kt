/*
 * Turns a per-game content-type function into an index-based one; the result may be null.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class MatchItemContentType(
    private val contentType: (SportData.Game) -> Any?,
    private val items: List<SportData.Game>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must be within items.
        return contentType.invoke(items[index])
    }
}

/*
 * Adapts a per-game content-type function to take a list index; the result may be null.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class GameTypeAt(
    private val contentType: (SportData.Game) -> Any?,
    private val items: List<SportData.Game>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

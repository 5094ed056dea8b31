/*
 * Turns a per-league content-type function into an index-based one; the result may be null.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

class LeagueTypeAt(
    private val contentType: (SportData.League) -> Any?,
    private val items: List<SportData.League>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

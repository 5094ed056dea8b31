/*
 * Maps a list index to contentType(items[index]); the result may be null.
 */
package com.brivenix.app.ui.sport

class OverviewTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a list index to key(items[index]) over an untyped item list.
 */
package com.brivenix.app.ui.sport

class OverviewKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Maps a row index to a key by passing it with its string.
 */
package com.brivenix.app.ui.home

class ChoiceItemsKey(
    private val items: List<String>,
    private val key: (index: Int, item: String) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Builds each choice row's list key from its index and text.
 */
package com.brivenix.app.ui.player

internal class ChoiceItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

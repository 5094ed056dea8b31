/*
 * Choice rows get no content type; the list access still checks the index.
 */
package com.brivenix.app.ui.player

internal class ChoiceItemContentType(
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        items[index]
        return null
    }
}

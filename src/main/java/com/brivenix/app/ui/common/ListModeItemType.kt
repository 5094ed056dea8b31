/*
 * Returns null as every item's content type; items[i] is still read, so a bad index throws.
 */
package com.brivenix.app.ui.common

internal class ListModeItemType(
    private val items: List<com.brivenix.app.domain.Item>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = items[i].let { null }
}

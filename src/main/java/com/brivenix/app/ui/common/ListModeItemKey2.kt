/*
 * A file-private twin of ListModeItemKey that passes i and items[i] to key.
 */
package com.brivenix.app.ui.common

private class ListModeItemKey2(
    private val key: (Int, com.brivenix.app.domain.Item) -> Any,
    private val items: List<com.brivenix.app.domain.Item>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

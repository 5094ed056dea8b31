/*
 * Key function for a lazy menu list: it looks up the entry at index and hands both to key.
 */
package com.brivenix.app.ui.player

internal class PlayerMenuKey(
    private val key: (Int, MenuEntry) -> Any?,
    private val items: List<MenuEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(index, item)
    }
}

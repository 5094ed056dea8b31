/*
 * Content-type function for menu rows: every index yields null, one shared type.
 */
package com.brivenix.app.ui.player

internal class PlayerMenuContentType(
    private val items: List<MenuEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

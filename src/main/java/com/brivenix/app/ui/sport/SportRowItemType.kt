/*
 * Returns null for every index after reading the slot, so an index outside items still throws.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.domain.SportLogic

// Content type of a row item; no type is set.
internal class SportRowItemType(
    private val items: List<SportLogic.Slot>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

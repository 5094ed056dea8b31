/*
 * Looks up the slot at the index and passes both to key; an out-of-range index throws.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.domain.SportLogic

// Maps a row index to the item key built from index and slot.
internal class SportRowItemKey(
    private val key: (Int, SportLogic.Slot) -> Any,
    private val items: List<SportLogic.Slot>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

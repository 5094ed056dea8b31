/*
 * Picks channel ch: if onPickIn is set, it also receives the shown list; otherwise onPick gets ch
 * alone.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

private class ItemPickAction(
    private val onPickIn: ((Item, List<Item>) -> Unit)?,
    private val ch: Item,
    private val shown: List<Item>,
    private val onPick: (Item) -> Unit
) : () -> Unit {
    override fun invoke() {
        val pickIn = this.onPickIn;
        if (pickIn != null) pickIn(this.ch, this.shown) else this.onPick(this.ch)
    }
}

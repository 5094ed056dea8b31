/*
 * State of the home billboard: whether it is active (the list sits at its top), whether a card of
 * a row holds the focus, and the item the focused card shows in it. Cards report their focus
 * through billboardFocus; the quick tiles clear the card focus.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.brivenix.app.domain.Item

object Billboard {
    /** True while the billboard is shown (the home list sits at its top). */
    var shown by mutableStateOf(true); private set
    var cardFocused by mutableStateOf(false); private set
    /** Item of the focused card, null before any card had focus. */
    var item by mutableStateOf<Item?>(null); private set

    fun setActive(on: Boolean) { shown = on }
    fun setCardFocus(on: Boolean) { cardFocused = on }
    fun show(i: Item?) { item = i }
}

/** Reports the card's focus to [onFocus] and, on focus, puts [item] into the billboard. */
fun Modifier.billboardFocus(item: Item, onFocus: (Boolean) -> Unit): Modifier = onFocusChanged {
    onFocus(it.isFocused)
    if (it.isFocused) {
        Billboard.show(item)
        Billboard.setCardFocus(true)
    }
}

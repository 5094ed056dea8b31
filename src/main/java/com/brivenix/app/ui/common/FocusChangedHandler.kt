/*
 * A focus callback for a grid card. When the card or a child gains focus, the card becomes
 * focusedItem, onFocusItem is told and its index is stored in CatMemory.item.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

/** Focus handler class — caches per (item, onFocusItem, title, cur, index). */
internal class FocusChangedHandler(
    val item: Item,
    val onFocusItem: (Item) -> Unit,
    val title: String,
    val cur: kotlin.Pair<String, List<Item>>,
    val index: Int,
    val focusedItem: androidx.compose.runtime.MutableState<Item?>,
) : (androidx.compose.ui.focus.FocusState) -> Unit {
    override fun invoke(focusState: androidx.compose.ui.focus.FocusState) {
        // Losing focus does nothing, so focusedItem keeps the last focused card instead of going
        // null.
        if (focusState.hasFocus) {
            focusedItem.value = item
            onFocusItem(item)
            // Remember the focused index per screen title and category.
            CatMemory.item["$title|${cur.first}"] = index
        }
    }
}

/*
 * Builds the lazy-row item lambda that draws one SportCard per slot index. Only index 0 of a row
 * created with first set gets the shared ContentFocus requester. Each card's click handler is
 * remembered by onClick and slot, so the callback object stays the same across recompositions
 * until one of them changes.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.domain.SportLogic
import com.brivenix.app.ui.common.ContentFocus

// Item content of a sport row: one card per slot.
internal class SportRowItem(
    private val items: List<SportLogic.Slot>,
    private val first: Boolean,
    private val onClick: (SportLogic.Slot) -> Unit
) {
    /**
     * Expects an index from the lazy list that lies within items.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val s = items[index]
        // Modifier nur am ersten Slot (FocusRequester nur 1x!).
        val mod = if (first && index == 0) Modifier.focusRequester(ContentFocus.req) else Modifier
        SportCard(s, modifier = mod, onClick = remember(onClick, s) { SportRowSlotClick(onClick, s) })
    }
}

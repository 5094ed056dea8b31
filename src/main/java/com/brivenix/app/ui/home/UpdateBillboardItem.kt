/*
 * Replaces the item held in a Compose state, pausing first only when an item is already present.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.MutableState
import com.brivenix.app.domain.Item
import kotlinx.coroutines.delay

// `bbItem` updater with a 450 ms wait before replacing a shown item.
internal suspend fun updateBillboardItem(
    bbItemState: MutableState<Item?>,
    item: Item?,
) {
    // When an item is already shown, wait before swapping in the
    // next one.
    if (bbItemState.value != null) delay(450)
    // Assigning null empties the state, so the next call skips the delay.
    bbItemState.value = item
}

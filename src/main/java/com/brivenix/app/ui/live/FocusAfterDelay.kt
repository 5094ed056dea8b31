/*
 * Sets the focused item, waiting 300 ms first only when an item is already focused.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

import kotlinx.coroutines.delay

internal suspend fun focusAfterDelay(item: Item, focusedState: androidx.compose.runtime.MutableState<Item?>) {
                if (focusedState.value != null) delay(300)
                focusedState.value = item
            }

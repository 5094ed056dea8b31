/*
 * open is checked only once, before the wait, and delay is cancellable, so cancelling the caller
 * during the 380ms leaves shown unchanged.
 */
package com.brivenix.app.ui.browse

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.brivenix.app.domain.Item

import kotlinx.coroutines.delay

// advance cinema hero: if not open, after 380ms swap shown to the item at cur index.
internal suspend fun advanceCinemaView(list: List<Item>, open: MutableState<Boolean>, cur: MutableIntState, shown: MutableState<Item?>) {
    if (!open.value) {
        delay(380)
        // This is null when list is empty or cur is out of range.
        shown.value = list.getOrNull(cur.intValue)
    }
}

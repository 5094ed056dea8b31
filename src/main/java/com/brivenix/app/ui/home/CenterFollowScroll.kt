/*
 * Scroll helper that moves a lazy list part of the way by an offset.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.abs

/** Scrolls the list by part of the given offset; small offsets are ignored. */
private suspend fun centerFollowScroll(state: LazyListState, f: Float?) {
    // Applies 40%: f = 10 scrolls 4 px, while an f of 1.5 or less in size, or null, does nothing.
    if (f != null && abs(f) > 1.5f) state.scrollBy(f * 0.4f)
}

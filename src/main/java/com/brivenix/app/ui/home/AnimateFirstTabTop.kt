/*
 * Smoothly scrolls the first list in states back to its top; states must not be empty.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

// `states[0].animateScrollToItem(0, 0)` — animated scroll back to
// the top of the first tab's list.
internal suspend fun animateFirstTabTop(states: List<LazyListState>) {
    states[0].animateScrollToItem(0, 0)
}

/*
 * Smoothly scrolls the list at index tab back to its first item, suspending until the scroll
 * finishes.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

// `states[tab].animateScrollToItem(0, 0)` — animated scroll back
// to the top of the tab's list.
internal suspend fun animateTabTop(
    states: List<LazyListState>,
    tab: Int,
) {
    states[tab].animateScrollToItem(0, 0)
}

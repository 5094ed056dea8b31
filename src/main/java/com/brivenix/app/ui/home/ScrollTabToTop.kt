/*
 * Jumps one tab's list to its first item without animation; tab must be a valid index into states.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

// `states[tab].scrollToItem(0, 0)` — non-animating jump back to
// the top of the tab's list.
internal suspend fun scrollTabToTop(
    states: List<LazyListState>,
    tab: Int,
) {
    states[tab].scrollToItem(0, 0)
}

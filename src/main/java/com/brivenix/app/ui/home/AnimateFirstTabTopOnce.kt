/*
 * Animates the first list back to the top; the body matches animateFirstTabTop.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

// Same as [animateFirstTabTop], used from a second call site.
internal suspend fun animateFirstTabTopOnce(states: List<LazyListState>) {
    states[0].animateScrollToItem(0, 0)
}

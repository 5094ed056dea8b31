/*
 * Keeps a lazy list up with a held direction key: while the key repeats (LiveHold.active), the row
 * that has just taken focus is jumped to without animation, so the list does not fall behind
 * the focus; a single step leaves the scrolling to the list's own bring-into-view.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyListState

/** Called when row [i] of [ls] takes focus. */
suspend fun holdJump(ls: LazyListState, i: Int) {
    if (!LiveHold.active()) return
    val visible = ls.layoutInfo.visibleItemsInfo
    if (visible.isEmpty()) return
    val first = visible.first().index
    val last = visible.last().index
    // Only when the row reaches the outer row at either end; it is then placed in the middle, so
    // held steps have room on both sides. With rows 10-20 visible, focus on 20 puts row 15 on top.
    if (i <= first || i >= last) ls.scrollToItem((i - (last - first) / 2).coerceAtLeast(0))
}

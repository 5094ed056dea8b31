/*
 * Focus moves of the episode list that the episode key handler calls: to the next or previous
 * episode group (across the season boundary), back to the active season pill and up to the active
 * group pill. The index boxes (targetIdx, enterAtEnd, startFirst) are the one-element arrays the
 * season and group pills share with the list.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.brivenix.app.domain.EpisodeLogic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows group gi + dir. Past the last group the next season opens at its first episode, before
 * the first group the previous season opens at its last one; at either end of the series nothing
 * happens. Moving left lands on the last episode of the group, right on its first.
 */
internal fun switchGroup(
    gi: Int, groups: List<EpisodeLogic.Group>, targetIdx: IntArray, anchor: MutableIntState,
    refocusEp: MutableState<Boolean>, seasons: List<Int>, enterAtEnd: BooleanArray, startFirst: BooleanArray,
    season: MutableIntState, dir: Int,
) {
    val ni = gi + dir
    if (ni in groups.indices) {
        val g = groups[ni]
        anchor.intValue = g.from
        targetIdx[0] = if (dir < 0) g.to - 1 else g.from
        refocusEp.value = true
        return
    }
    val si = seasons.indexOf(season.intValue) + dir
    if (si !in seasons.indices || seasons.indexOf(season.intValue) < 0) return
    enterAtEnd[0] = dir < 0
    startFirst[0] = dir > 0
    targetIdx[0] = -1
    season.intValue = seasons[si]
    refocusEp.value = true
}

/** Scrolls the season row to the active season and focuses its pill. */
internal fun focusActiveSeason(
    scope: CoroutineScope, rowState: LazyListState, seasons: List<Int>, season: MutableIntState, req: FocusRequester,
) {
    scope.launch {
        rowState.scrollToItem(seasons.indexOf(season.intValue).coerceAtLeast(0))
        runCatching { req.requestFocus() }
    }
}

/** Scrolls the group row to group gi and focuses its pill. */
internal fun focusActiveGroup(scope: CoroutineScope, rowState: LazyListState, gi: Int, req: FocusRequester) {
    scope.launch {
        rowState.scrollToItem(gi.coerceAtLeast(0))
        runCatching { req.requestFocus() }
    }
}

/*
 * Key handler for episode card j in group gi that moves between groups, to the season row or to
 * the group row, and consumes handled events so default focus traversal does not also act.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.brivenix.app.domain.EpisodeLogic

import kotlinx.coroutines.CoroutineScope

/**
 * Bölüm kartının tuş işleyicisi: sol/sağ grup değiştirir (ilk grupta sol, etkin
 * sezona odaklanır); j == 0 iken ve birden çok grup varsa yukarı, etkin gruba
 * odaklanır.
 */
internal class EpisodeKeyHandler(
    private val groups: List<EpisodeLogic.Group>, private val gi: Int, private val j: Int,
    private val targetIdx: IntArray, private val anchor: MutableIntState, private val refocusEp: MutableState<Boolean>,
    private val seasons: List<Int>, private val enterAtEnd: BooleanArray, private val startFirst: BooleanArray,
    private val season: MutableIntState, private val scope: CoroutineScope, private val seasonRowState: LazyListState,
    private val seasonReq: FocusRequester, private val groupRowState: LazyListState, private val groupReq: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        val ne = e.nativeKeyEvent
        if (e.type != KeyEventType.KeyDown) return false
        return when (e.key) {
            Key.DirectionLeft -> {
                // Auto-repeats from a held key are ignored but still consumed, so holding Left
                // neither skips several groups nor lets focus wander.
                if (ne.repeatCount == 0) {
                    // In the first group, or when there is only one group, Left goes to the season
                    // row instead.
                    if (groups.size > 1 && gi > 0) switchGroup(gi, groups, targetIdx, anchor, refocusEp, seasons, enterAtEnd, startFirst, season, -1)
                    else focusActiveSeason(scope, seasonRowState, seasons, season, seasonReq)
                }
                true
            }
            Key.DirectionRight -> {
                // Right has no first-group case; switchGroup receives +1 even from the last group.
                if (ne.repeatCount == 0) switchGroup(gi, groups, targetIdx, anchor, refocusEp, seasons, enterAtEnd, startFirst, season, +1)
                true
            }
            Key.DirectionUp -> {
                when {
                    // Up from the first card reaches the group row only when there are several
                    // groups; otherwise returning false lets default focus handle it.
                    groups.size > 1 && j == 0 -> { focusActiveGroup(scope, groupRowState, gi, groupReq); true }
                    else -> false
                }
            }
            else -> false
        }
    }
}

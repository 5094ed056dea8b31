/*
 * When an EPG row entry gets focus, records the entry and channel ch in rowFocus, then runs
 * holdJump on list ls for index i.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.live.holdJump

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RowJumpAction(
    private val rowFocus: MutableState<Pair<EpgEntry?, Item>?>,
    private val ch: Item,
    private val jumpScope: CoroutineScope,
    private val ls: LazyListState,
    private val i: Int
) : (EpgEntry?) -> Unit {
    override fun invoke(entry: EpgEntry?) {
        rowFocus.value = entry to ch;
        // launch returns at once, so rowFocus is already set before holdJump runs, and an earlier
        // jump is not cancelled.
        jumpScope.launch {
            holdJump(ls, i)
        }
    }
}

/*
 * Handles focus landing on a guide row: block tells whether it is the programme block, and that
 * row's requester is kept in rowReq.
 */
package com.brivenix.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item

private class RowFocusCallback(
    private val rowFocus: MutableState<Pair<EpgEntry?, Item>?>,
    private val inBlock: MutableState<Boolean>,
    private val inCats: MutableState<Boolean>,
    private val rowReq: MutableState<FocusRequester>
) : (Boolean, FocusRequester) -> Unit {
    override fun invoke(block: Boolean, r: FocusRequester) {
        inBlock.value = block;
        inCats.value = false;
        rowReq.value = r;
        // Entering the block clears rowFocus; otherwise the previous entry and channel stay as
        // they were.
        if (block) rowFocus.value = null
    }
}

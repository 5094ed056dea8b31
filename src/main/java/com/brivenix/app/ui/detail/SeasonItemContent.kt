/*
 * Renders one season entry of a lazy row and is called with the item scope and an index. The index
 * is looked up as a season number, and that season's episodes are counted. The entry shows as
 * selected when its season equals seasonState. Only the selected entry carries seasonReq, so a
 * focus request lands on the current season. Focus events go to a remembered SeasonFocusAction,
 * which shares the index arrays and states with the episode list.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.domain.Item

// A single season pill in the season row, showing that season's episode count.
internal class SeasonItemContent(
    private val items: List<Int>,
    private val item: Item,
    private val seasonReq: FocusRequester,
    private val seasonState: MutableIntState,
    private val enterAtEnd: BooleanArray,
    private val startFirst: BooleanArray,
    private val targetIdx: IntArray,
    private val epFocusIdx: IntArray,
    private val refocusEp: MutableState<Boolean>,
    private val focusTick: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
                val s = items[i]
                // The count is cached per item id and season, so recomposing does not scan all
                // episodes again. For example, episodes in seasons 1, 1 and 2 give season 1 a
                // count of 2.
                val count = remember(item.id, s) {
                    item.episodes.count { it.season == s }
                }
                val isOn = s == seasonState.intValue
                SeasonEntry(
                    s = s,
                    count = count,
                    isSelected = isOn,
                    modifier = if (isOn)
                        Modifier.focusRequester(seasonReq)
                    else Modifier,
                    onFocus = remember(s, seasonState, enterAtEnd, startFirst, targetIdx, epFocusIdx) {
                        SeasonFocusAction(
                            s, enterAtEnd, startFirst, targetIdx, epFocusIdx,
                            seasonState, refocusEp, focusTick,
                        )
                    },
                )
    }
}

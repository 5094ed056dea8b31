/*
 * Renders one channel row, marking it when its id equals curId and attaching chanFocus to the
 * start row. The focus and click handlers are wrapped in remembered action objects keyed on their
 * inputs. They are rebuilt only when one of those inputs changes.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.domain.Item

import kotlinx.coroutines.CoroutineScope

/** Body for the channels items<> call. */
internal class ChannelOverlayChannelRow(
    private val items: List<Item>,
    private val curId: String?,
    private val startIdx: Int,
    private val chanFocus: FocusRequester,
    private val onFocusedCh: (Item) -> Unit,
    private val jumpScope: CoroutineScope,
    private val ls: LazyListState,
    private val onPick: (Item, List<Item>) -> Unit,
    private val chanList: List<Item>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val it = items[index]
        val curMark = (it.id == curId)
        // With startIdx -1, row 0 gets the requester; with startIdx 5, only row 5 does.
        val mod = if (index == startIdx ||
                       (startIdx < 0 && index == 0))
            Modifier.focusRequester(chanFocus)
        else Modifier
        // The focus action receives jumpScope, ls and index along with the item.
        val cf = remember(onFocusedCh, it, jumpScope, ls, index) {
            ChannelFocusAction(onFocusedCh, it, jumpScope, ls, index)
        }
        ChannelRow(it, curMark, mod, onFocus = cf,
            onClick = remember(onPick, it, chanList) { ChannelPickAction(onPick, it, chanList) }
        )
    }
}

/*
 * Renders one episode-group pill of a lazy row, labelled through EpisodeLogic.label. The pill at
 * index gi is drawn focused and holds groupReq, so a focus request on groupReq reaches the current
 * group.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.domain.EpisodeLogic

// Episode group selector pill; only the current group carries the FocusRequester.
internal class EpisodeGroupContent(
    private val items: List<EpisodeLogic.Group>,
    private val gi: Int,
    private val groupReq: FocusRequester,
    private val anchor: MutableIntState,
    private val epFocusIdx: IntArray,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
                DetailPill(
                    label = EpisodeLogic.label(items[i]),
                    modifier = if (i == gi)
                        Modifier.focusRequester(groupReq) else Modifier,
                    isFocused = i == gi,
                    onFocus = remember(anchor, items[i], epFocusIdx) {
                        // The focus action is rebuilt only when the group, anchor or epFocusIdx
                        // changes. It gets the same epFocusIdx array and anchor state that the
                        // other entries share.
                        EpisodeGroupFocusAction(items[i], epFocusIdx, anchor)
                    },
                )
    }
}

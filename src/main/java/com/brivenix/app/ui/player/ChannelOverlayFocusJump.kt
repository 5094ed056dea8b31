/*
 * Focus callback for one channel row. It first reports item through onFocusedCh, then launches
 * holdJump(ls, i) in jumpScope, so the list scroll runs asynchronously after the call returns.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyListState
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.live.holdJump
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelOverlayFocusJump(
    private val onFocusedCh: (Item) -> Unit,
    private val item: Item,
    private val jumpScope: CoroutineScope,
    private val ls: LazyListState,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        onFocusedCh(item)
        jumpScope.launch { holdJump(ls, i) }
    }
}

/*
 * Renders one row of the live channel list as a ChannelLine, fetched from items by index, and
 * wires up its focus, favourites and playback callbacks. The caller passes in the focus requesters
 * and the shared sel, focusTarget and chanState. Each callback is built inside remember, so it is
 * rebuilt only when one of its listed keys changes.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.followFav
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.liveTabItem(
    i: Int,
    items: List<Item>,
    firstChan: FocusRequester,
    restoreId: String?,
    restoreReq: FocusRequester,
    variantsOf: Map<String, List<Item>>,
    list: List<Item>,
    curList: ChList?,
    ctx: Context,
    myLists: List<ChList>,
    plScope: CoroutineScope,
    onOpen: (Item) -> Unit,
    addList: ChList?,
    onPlayNow: ((Item) -> Unit)?,
    sel: MutableState<String?>,
    focusTarget: MutableState<FocusRequester?>,
    chanState: LazyListState,
) {
    // The index must lie within items, or the lookup throws.
    val it = items[i]
    // A channel with no entry in variantsOf gets an empty variant list, and recordOrigin is list
    // only while sel is "#FAV".
    ChannelLine(
        it,
        modifier =
            (
                if (i == 0) {
                    // Only index 0 carries firstChan. The row whose id equals restoreId also gets
                    // restoreReq.
                    Modifier.focusRequester(firstChan)
                } else {
                    Modifier
                }
            ).then(if (it.id == restoreId) Modifier.focusRequester(restoreReq) else Modifier)
                .then(if (sel.value == "#FAV") Modifier.followFav(it.id) else Modifier),
        curList = curList,
        onSelectVariant = remember(ctx, myLists, it) { variantSelectAction(it, ctx, myLists, sel) },
        onToggleFav =
            remember(it, plScope, i) {
                // The index is a key here, so moving the row rebuilds this toggle.
                favToggleAction(it, plScope, focusTarget, chanState, i)
            },
        variants = variantsOf[it.id] ?: emptyList(),
        onOpen = remember(list, ctx, onOpen) { openAction(list, ctx, onOpen, sel) },
        recordOrigin = if (sel.value == "#FAV") list else null,
        onPlayNow =
            remember(addList, it, ctx, onPlayNow, list, onOpen) {
                playNowAction(addList, it, ctx, onPlayNow, list, onOpen, sel)
            },
    )
}

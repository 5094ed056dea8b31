/*
 * Composes one guide row. It looks up the channel at index i and builds the callbacks GuideRow
 * needs, wired to state shared with the surrounding guide. Focus target, block and category flags
 * and a request counter are written through shared MutableStates for the owner to act on. Span,
 * now and window are read on every composition. Callbacks are remembered with what they capture as
 * keys, so a row given another channel or index rebuilds them.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GuideRowItemContent(
    private val items: List<Item>,
    private val idx: Int,
    private val focus: FocusRequester,
    private val curId: String?,
    private val dpm: Float,
    private val rowH: Int,
    private val minStart: Long,
    private val base: Long,
    private val jumpScope: CoroutineScope,
    private val ls: LazyListState,
    private val onClose: () -> Unit,
    private val onArchive: ((Item, Long) -> Unit)?,
    private val onPickIn: ((Item, List<Item>) -> Unit)?,
    private val shown: List<Item>,
    private val onPick: (Item) -> Unit,
    private val winStart: MutableLongState,
    private val viewMin: MutableIntState,
    private val nowSec: MutableLongState,
    private val infoE: MutableState<EpgEntry?>,
    private val infoItem: MutableState<Item?>,
    private val maxSpan: Long,
    private val rowFocus: MutableState<String?>,
    private val inBlock: MutableState<Boolean>,
    private val inCats: MutableState<Boolean>,
    private val rowReq: MutableState<Int>,
    private val catReq: FocusRequester
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val ch = items[i]
        // la fila seleccionada usa el requester de foco compartido, las demás uno propio
        val req = if (i == idx) focus else remember { FocusRequester() }
        val on = ch.id == curId
        val resetWin = remember { { winStart.longValue = -1L; Unit } }
        val spanMin = viewMin.intValue
        val dpmNow = dpm
        val nowNow = nowSec.longValue
        val rowHDp = rowH.dp
        val hidePast = GuidePrefs.hidePast
        val showInfo = remember(ch) { { it: EpgEntry? -> infoE.value = it; infoItem.value = ch } }
        // clamp is rebuilt only when minStart or base change. maxSpan and the state holders are
        // captured from that build.
        val clamp = remember(minStart, base) { clampWindow(minStart, base, maxSpan, viewMin, winStart) }
        // al recibir el foco la fila queda marcada y la lista se desplaza hasta ella
        val jumpToRow = remember(ch, jumpScope, ls, i) {
            { focused: Boolean ->
                if (focused) {
                    rowFocus.value = ch.id
                    // scrollToItem suspends, so it runs in jumpScope; offset 0 puts row i at the
                    // top.
                    jumpScope.launch {
                        ls.scrollToItem(i, 0)
                    }
                }
                Unit
            }
        }
        val moveFocus = remember {
            { id: String?, toCats: Boolean ->
                rowFocus.value = id
                inBlock.value = false
                inCats.value = toCats
                // Incrementing rowReq changes state even when the same target is requested twice,
                // so whatever observes it runs again.
                rowReq.value = rowReq.value + 1
            }
        }
        val closeGuide = remember(scope, onClose) {
            {
                // requestFocus throws when catReq is not attached to a focusable node; the guide
                // is then closed instead.
                try {
                    catReq.requestFocus()
                } catch (_: Exception) {
                    onClose()
                }
                Unit
            }
        }
        val archive = remember(onArchive, ch) {
            { start: Long ->
                onArchive?.invoke(ch, start)
                Unit
            }
        }
        val pickIn = remember(onPickIn, ch, shown, onPick) {
            {
                // onPickIn receives the channel together with the shown list; without it, onPick
                // gets the channel alone.
                if (onPickIn != null) onPickIn(ch, shown) else onPick(ch)
            }
        }
        GuideRow(
            ch, on, resetWin, spanMin, dpmNow, nowNow, rowHDp, hidePast,
            req, showInfo,
            clamp, jumpToRow, moveFocus, closeGuide,
            archive,
            pickIn
        )
    }
}

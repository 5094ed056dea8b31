/*
 * Draws one row of the episode lazy list: a header label for rows without an episode, otherwise a
 * tappable episode entry. Each episode row is bound to a focus requester stored in requestersMap
 * under its index, and the row at focusIdx uses sharedFr. Index lookups in the map therefore reach
 * any row's requester. When isLong is set, the row also catches paging keys and passes the target
 * header index from headerIdxs to jumpTo.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.brivenix.app.domain.Episode

import kotlinx.coroutines.CoroutineScope

internal class EpisodesItemContent(
    private val items: List<EpRow>,
    private val focusIdx: Int,
    private val rows: ArrayList<EpRow>,
    private val requestersMap: HashMap<Int, FocusRequester>,
    private val sharedFr: FocusRequester,
    private val currentIdx: Int,
    private val isLong: Boolean,
    private val headerIdxs: List<Int>,
    private val scope: CoroutineScope,
    private val state: LazyListState,
    private val episodeTapped: (Episode) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        run {
            val row = items[index]
            val ep = row.ep
            if (ep == null) {
                // Header row.
                PColumnHeader(row.header.orEmpty())
            } else {
                // The focused row uses the shared requester; every other row
                // gets its own requester from the map.
                val key = index
                val focusIdx = focusIdx
                val rows = rows
                // Keyed on index, focusIdx and rows, so a row whose focus status changes, or a new
                // rows list, picks its requester again. A stored requester other than sharedFr keeps
                // a non-focused row's requester stable across recompositions.
                val shared = remember(key, focusIdx, rows) {
                    if (key == focusIdx) sharedFr else requestersMap[key]?.takeIf { it !== sharedFr } ?: FocusRequester().also { requestersMap[key] = it }
                }
                // This runs on every composition, so a lookup for the focused index finds sharedFr
                // even if a row-owned requester was stored there before.
                if (key == focusIdx) requestersMap[key] = sharedFr
                val label = "Folge ${ep.num}"
                val badge = if (index == currentIdx) "läuft" else null
                val base = Modifier.focusRequester(shared)
                // Long lists: forward keys jump to the next header, back keys to the
                // current header or, if already there, the previous one.
                val lh = if (isLong) {
                    Modifier.onPreviewKeyEvent { event ->
                        var consumed = false
                        if (event.type == KeyEventType.KeyDown) {
                            when (event.key) {
                                Key.DirectionRight, Key.MediaFastForward, Key.ChannelDown, Key.PageDown -> {
                                    // With headers at 0, 5 and 10, index 7 jumps to 10. Past the
                                    // last header nothing moves, yet the key is still consumed.
                                    headerIdxs.firstOrNull { it > index }?.let {
                                        jumpTo(scope, state, requestersMap, it)
                                    }
                                    consumed = true
                                }
                                Key.MediaRewind, Key.ChannelUp, Key.PageUp -> {
                                    val curHdr = headerIdxs.lastOrNull { it <= index } ?: index
                                    // With headers 0, 5 and 10, index 7 gives curHdr 5 and target
                                    // 5. If no header lies at or before index, curHdr equals
                                    // index, the search for a smaller header finds none, and no
                                    // jump happens.
                                    val target = if (curHdr < index) curHdr else headerIdxs.lastOrNull { it < index }
                                    target?.let { jumpTo(scope, state, requestersMap, it) }
                                    consumed = true
                                }
                            }
                        }
                        // Key-up events and unlisted keys return false and reach normal focus
                        // handling.
                        consumed
                    }
                } else Modifier
                PPanelRow(label, index == currentIdx, base.then(lh), badge) { episodeTapped(ep) }
            }
        }
    }
}

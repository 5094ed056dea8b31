/*
 * Handles key presses on one guide entry. Media rewind and fast-forward jump to the entry whose
 * start is nearest a fixed offset away, and Left and Right step to the neighbouring entry. Each
 * move calls onShift, then focuses the target's requester in blockReqs, which is keyed by start.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.brivenix.app.domain.EpgEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GuideRowKeyHandler(
    private val entry: EpgEntry,
    private val entries: List<EpgEntry>,
    private val onShift: (EpgEntry) -> Unit,
    private val scope: CoroutineScope,
    private val thisBox: BoxScope,
    private val blockReqs: HashMap<Long, FocusRequester>,
    private val cellReq: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Media rewind / fast-forward: jump to the entry whose start is nearest 86 400 away
        if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.MediaRewind || event.key == Key.MediaFastForward)
        ) {
            val targetStart = entry.start + if (event.key == Key.MediaFastForward) 86_400L else -86_400L
            // Ties go to the first entry. For example, start 1000 on fast-forward gives 87400;
            // starts 80000 and 90000 are off by 7400 and 2600, so 90000 wins.
            val target = entries.minByOrNull { Math.abs(it.start - targetStart) }
            if (target != null && target.start != entry.start) {
                onShift(target)
                scope.launch {
                    // Waiting two frames lets the composition triggered by onShift run before
                    // blockReqs is read, and runCatching drops a failed focus request.
                    withFrameNanos {}; withFrameNanos {}
                    runCatching { blockReqs[target.start]?.requestFocus() }
                }
            }
            // Media keys are consumed even when no different entry is found.
            return true
        }
        if (event.type != KeyEventType.KeyDown) return false
        if (event.key == Key.DirectionRight || event.key == Key.DirectionLeft) {
            // If entry is absent, idx is -1, so Right goes to the first entry and Left goes to
            // cellReq.
            val idx = entries.indexOfFirst { it.start == entry.start }
            val ti = idx + if (event.key == Key.DirectionRight) 1 else -1
            when {
                // Pressing Left on the first entry leaves the row and focuses cellReq.
                ti < 0 -> runCatching { cellReq.requestFocus() }
                ti > entries.lastIndex -> { /* right is trapped */ }
                else -> {
                    val target = entries[ti]
                    onShift(target)
                    scope.launch {
                        withFrameNanos {}; withFrameNanos {}
                        runCatching { blockReqs[target.start]?.requestFocus() }
                    }
                }
            }
            return true
        }
        return false
    }
}

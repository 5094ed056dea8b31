/*
 * Renders one subtitle track row that shows as selected only while subtitles are on, takes
 * subsFocus when it is the current selection, and re-enables and selects the track on click.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.media3.common.Player
import com.brivenix.app.data.TrackOpt

class SubsTracksItem(
    private val items: List<TrackOpt>,
    private val subsOff: Boolean,
    private val subsSel: Int,
    private val subsFocus: FocusRequester,
    private val player: Player,
    private val onChanged: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        PPanelRow(
            label = t.label,
            selected = t.selected && !subsOff,
            // Row 0 is the "off" entry, so track i sits at selection index i + 1
            modifier = if (subsSel == i + 1) Modifier.focusRequester(subsFocus) else Modifier,
            onClick = remember(player, t, onChanged) { SubsTrackSelectAction(player, t, onChanged) }
        )
    }
}

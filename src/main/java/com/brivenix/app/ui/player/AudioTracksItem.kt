/*
 * Renders one audio track row of a lazy list, showing the track's label and selection, giving the
 * first row the audio focus requester, and selecting the track on click.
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

class AudioTracksItem(
    private val items: List<TrackOpt>,
    private val audioFocus: FocusRequester,
    private val player: Player,
    private val onChanged: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        PPanelRow(
            label = t.label,
            selected = t.selected,
            modifier = if (i == 0) Modifier.focusRequester(audioFocus) else Modifier,
            onClick = remember(player, t, onChanged) { TrackSelectAction(player, t, onChanged) }
        )
    }
}

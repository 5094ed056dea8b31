/*
 * Renders one episode row of a lazy list as a rounded dark card holding two buttons. The row reads
 * the episode at the given index, picks a playback variant from the quality cap and preference
 * states, and builds a progress key from season and episode number. The first button plays that
 * variant. The second button's label comes from the progress map, and it hands the key, progress,
 * resumeSE and progVer to MarkWatchedAction.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.ui.common.PillButton

private class EpisodeItem(
    private val items: List<Episode>,
    private val qCap: Int,
    private val prefQ: MutableState<String>,
    private val prefLang: MutableState<String>,
    private val prefLabel: MutableState<String>,
    private val onPlay: (String, String, Long) -> Unit,
    private val item: Item,
    private val progress: Map<Long, ResumeLogic.EpPos>,
    private val viewModel: DetailViewModel,
    private val resumeSE: Pair<Int, Int>?,
    private val progVer: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ep = items[index]
        // The variant is not remembered, so it is picked again on every recomposition from the
        // current preference values.
        val v: Variant = pickVariant(qCap, prefQ, prefLang, prefLabel, ep)
        val key = ResumeLogic.key(ep.season, ep.num)
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFF191B20), RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each handler is remembered against its inputs, so a new action object is built only
            // when one of those inputs changes.
            PillButton("S${ep.season} E${ep.num} - ${ep.title}", enabled = true, onClick = remember(
                onPlay, v, item, ep
            ) { PlayEpisodeAction(onPlay, v, item, ep) })
            val p = progress[key]
            // A missing progress entry counts as not done, so an episode with no entry shows "Mark
            // watched".
            val label = if (p?.done == true) "Mark unwatched" else "Mark watched"
            PillButton(label, enabled = true, onClick = remember(
                viewModel, item, key, progress, resumeSE, progVer
            ) { MarkWatchedAction(viewModel, item, key, progress, resumeSE, progVer) })
        }
    }
}

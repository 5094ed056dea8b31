/*
 * Callback that flips an episode's watched flag by a precomputed key, then bumps a version counter
 * so readers of that state are notified.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.MutableIntState

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ResumeLogic

/**
 * Verilen bölüm anahtarının mevcut izlendi durumunu
 * [toggleEpisodeSeen][com.brivenix.app.ui.detail.DetailViewModel.toggleEpisodeSeen]'e
 * geçirir ve ilerleme sürümünü bir artırır.
 */
internal class ToggleSeenByKeyAction(
    private val viewModel: DetailViewModel,
    private val item: Item,
    private val episodeKey: Long,
    private val progress: Map<Long, ResumeLogic.EpPos>,
    private val resumeSE: Pair<Int, Int>?,
    private val progVer: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val k = episodeKey
        // A key missing from progress counts as not watched.
        val cur = progress[k]?.done == true
        // A null resumeSE passes null; otherwise its season and episode are packed with
        // ResumeLogic.key.
        viewModel.toggleEpisodeSeen(item.id, k, cur,
            resumeSE?.let { ResumeLogic.key(it.first, it.second) },
        )
        progVer.intValue = progVer.intValue + 1
    }
}

/** Name the episode row uses for this action. */
internal typealias MarkWatchedAction = ToggleSeenByKeyAction

/*
 * Callback that flips one episode's watched flag, deriving its progress key from the season and
 * episode number.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.MutableIntState

import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.ResumeLogic

/**
 * Bölümün mevcut izlendi durumunu ResumeLogic.key ile bulup
 * toggleEpisodeSeen'e geçirir ve progVersion'u 1 artırır.
 */
internal class ToggleSeenAction(
    private val ep: Episode, private val progress: Map<Long, ResumeLogic.EpPos>,
    private val viewModel: DetailViewModel, private val item: Item,
    private val resumeSE: Pair<Int, Int>?, private val progVer: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val k = ResumeLogic.key(ep.season, ep.num)
        // An episode absent from progress is treated as unwatched.
        val cur = progress[k]?.done == true
        viewModel.toggleEpisodeSeen(item.id, k, cur,
            resumeSE?.let { ResumeLogic.key(it.first, it.second) },
        )
        progVer.intValue = progVer.intValue + 1
    }
}

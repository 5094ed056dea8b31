/*
 * Group-chip callback that jumps the anchor and remembered episode focus to a group start.
 */
package com.brivenix.app.ui.detail

import androidx.compose.runtime.MutableIntState

import com.brivenix.app.domain.EpisodeLogic

/** Çapayı ve bölüm odağını grubun ilk bölümüne ayarlar. */
internal class AnchorToGroupAction(
    private val g: EpisodeLogic.Group, private val epFocusIdx: IntArray, private val anchor: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // epFocusIdx is a shared one-element box, so other holders see the write.
        anchor.intValue = g.from; epFocusIdx[0] = g.from
    }
}

/** Name the episode-group chips use for this action. */
internal typealias EpisodeGroupFocusAction = AnchorToGroupAction

/*
 * Invokes onPlay with the variant URL, a season-episode title and start position 0.
 * Builds the click handler that starts an episode by passing the variant URL, a title such as
 * "Show S2E5" and a fixed 0L to onPlay.
 */
package com.brivenix.app.ui.detail

import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Variant

/** Bölümü baştan oynatır; başlık "Ad S<sezon>E<bölüm>" biçimindedir. */
internal class PlayEpisodeAction(
    private val onPlay: (String, String, Long) -> Unit,
    private val variant: Variant, private val item: Item, private val ep: Episode,
) : () -> Unit {
    override fun invoke() {
        // Season 2, episode 5 of an item titled "Show" gives the title "Show S2E5".
        onPlay(variant.url, "${item.title} S${ep.season}E${ep.num}", 0L)
    }
}

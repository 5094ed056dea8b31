/*
 * Builds the click handler that starts an episode by passing the variant URL, a title such as
 * "Show S2E5" and a fixed 0L to onPlay.
 */
package com.brivenix.app.ui.detail

import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Variant

private class PlayEpisodeAction(
    private val onPlay: (String, String, Long) -> Unit,
    private val variant: Variant,
    private val item: Item,
    private val episode: Episode,
) : () -> Unit {
    override fun invoke() {
        onPlay(variant.url, "${item.title} S${episode.season}E${episode.num}", 0L)
    }
}

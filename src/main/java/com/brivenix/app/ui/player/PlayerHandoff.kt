/*
 * Hand-off of an already prepared player (for example from a preview) to the full-screen player.
 * The player is taken over only for exactly the same item and source (PlaybackHandoffLogic); a
 * taken-over player stays owned by whoever offered it, so PlayerScreen neither releases it nor
 * stops the timeshift when it closes.
 */
package com.brivenix.app.ui.player

import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.domain.PlaybackHandoffLogic
import com.brivenix.app.domain.PreparedPlayback

internal object PlayerHandoff {
    private var player: ExoPlayer? = null
    private var prepared: PreparedPlayback? = null

    /** Bietet einen vorbereiteten Player für [itemId] aus der Quelle [source] an. */
    fun offer(p: ExoPlayer, itemId: String, source: String, resolved: String) {
        player = p; prepared = PreparedPlayback(itemId, source, resolved)
    }

    fun clear() { player = null; prepared = null }

    /** Übernimmt den angebotenen Player, wenn er genau zu [req] gehört; sonst null. */
    fun adopt(req: PlayReq): ExoPlayer? {
        val p = player ?: return null
        if (!PlaybackHandoffLogic.canAdopt(prepared, req.itemId, req.url)) return null
        clear()
        return p
    }
}

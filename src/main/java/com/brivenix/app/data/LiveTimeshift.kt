/*
 * Live timeshift: while LiveSettings.timeshift is on, the rewind and fast-forward keys and the side
 * taps move within the part of the live stream the player can seek in, and a fast-forward past
 * the live edge returns to live. reconnect opens the live stream afresh at its live edge (after a
 * stall, an error or the end of the stream); stop ends the timeshift of the screen that is closing.
 */
package com.brivenix.app.data

import androidx.media3.common.C
import androidx.media3.common.Player

object LiveTimeshift {
    /** A forward jump that lands closer than this to the live edge goes to live. */
    private const val EDGE_MS = 3_000L

    /** How far the playback was behind live after the last jump; 0 at live. */
    @Volatile private var behindMs = 0L

    /** Timeshift is on: the live seek keys move in time instead of zapping. */
    val active: Boolean get() = LiveSettings.timeshift

    /**
     * Moves the live playback by [ms] (negative = back). Streams that cannot seek stay where they
     * are; the jump never goes before the start of what the player holds nor past the live edge.
     */
    fun seekBy(player: Player, ms: Long) {
        if (!player.isCurrentMediaItemSeekable) return
        val dur = player.duration
        val target = (player.currentPosition + ms).coerceAtLeast(0L)
        // Without a known window length the distance to live is counted from the jumps made.
        val behind = if (dur != C.TIME_UNSET) dur - target else behindMs - ms
        if (behind < EDGE_MS) {
            behindMs = 0L
            player.seekToDefaultPosition()
        } else {
            behindMs = behind
            player.seekTo(target)
        }
    }

    /**
     * Opens the current live stream again at its live edge and lets it play on as before. Unlike
     * prepare(), which does nothing while the player is still buffering, this also restarts a
     * stream that hangs.
     */
    fun reconnect(player: Player) {
        behindMs = 0L
        val item = player.currentMediaItem ?: return
        player.setMediaItem(item, /* resetPosition= */ true)
        player.prepare()
    }

    /** Ends the timeshift: the next live playback starts at live. */
    fun stop() {
        behindMs = 0L
    }
}

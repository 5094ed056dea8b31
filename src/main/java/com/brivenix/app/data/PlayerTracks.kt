/*
 * Turns the player's current track groups into labelled options for a track picker, and pulls an
 * HTTP status out of playback errors. collectTracks walks every group of the requested type and
 * numbers the kept tracks with one counter shared across groups. Video tracks are labelled by
 * height; other types are labelled through trackLabel.
 */
package com.brivenix.app.data

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource

import com.brivenix.app.domain.channelLabel
import com.brivenix.app.domain.langLabel

/** Sprach-/Kanaltext für einen Stream: Label → Sprache → Nummerierung, plus Kanalanzahl.
 *  [n] ist die laufende Spurnummer als Fallback. */
fun trackLabel(f: Format, n: Int): String {
    // The first non-null source wins: with no label and no language name, the second track becomes
    // "Spur 2".
    val lang = f.label ?: langLabel(f.language) ?: "Spur $n"
    val ch = if (f.channelCount > 0) channelLabel(f.channelCount) else ""
    return if (ch.isNotEmpty()) "$lang · $ch" else lang
}

/** Auswählbare Spuren eines Typs aus den aktuellen Player-Tracks. */
fun collectTracks(player: Player, type: Int): List<TrackOpt> {
    val out = mutableListOf<TrackOpt>()
    // The counter is shared by all groups, so numbering continues across them instead of
    // restarting at 1.
    var i = 0
    player.currentTracks.groups.forEach { g ->
        if (g.type == type) {
            for (idx in 0 until g.length) {
                val supported = g.isTrackSupported(idx)
                // Nicht unterstützte Videospuren gar nicht erst anbieten; andere Typen mit Hinweis.
                if (!supported && type == C.TRACK_TYPE_VIDEO) continue
                // The counter advances only for offered tracks, so skipped video tracks leave no
                // gaps in the numbering.
                i++
                val f = g.getTrackFormat(idx)
                val base = if (type == C.TRACK_TYPE_VIDEO)
                    (if (f.height > 0) "${f.height}p" else "Spur $i")
                else trackLabel(f, i)
                val label = if (!supported && type != C.TRACK_TYPE_VIDEO) "$base (evtl. nicht abspielbar)" else base
                out.add(TrackOpt(label, g, idx, g.isTrackSelected(idx)))
            }
        }
    }
    return out
}

/** HTTP-Status aus einem Player-Fehler (Cause-Kette, max. 6 Ebenen). 0 = keiner. */
fun httpStatusOf(e: PlaybackException): Int {
    var t: Throwable? = e.cause
    var d = 0
    // Only the causes are checked, starting below e itself, and at most six of them; a deeper
    // status yields 0.
    while (t != null && d < 6) {
        if (t is HttpDataSource.InvalidResponseCodeException) return t.responseCode
        t = t.cause; d++
    }
    return 0
}

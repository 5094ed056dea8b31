/*
 * Reacts to ExoPlayer events for the player screen by writing into Compose state holders passed in
 * from outside, so the screen redraws from whatever the listener records. Errors run through a
 * fixed ladder: audio fallback for decoder failures, delayed retries for transient ones, dead-link
 * bookkeeping, switching to another source, and finally a readable error message. State changes
 * clear the error flag, reset counters once ready, count rebuffering stalls to grow the buffer or
 * change source, and reconnect ended live streams. Seeks stamp lastSeekT so the stall check
 * ignores the buffering that follows, and track or size changes refresh audio, subtitles and video
 * info.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.DeviceCaps
import com.brivenix.app.data.Diag
import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.data.httpStatusOf
import com.brivenix.app.data.TlsFallback
import com.brivenix.app.domain.DeadLinkLogic
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.domain.StallLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.domain.isPermanentHttp
import com.brivenix.app.domain.playbackErrorText
import com.brivenix.app.i18n.Lang
import com.brivenix.app.ui.home.Boomer

import java.util.HashSet

/** Player-Listener des PlayerScreens; alle Zustände, die er liest und
 *  schreibt, werden explizit übergeben. */
internal class PlayerEventListener(
    private val ctx: Context,
    private val pErrorDelegate: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val audioFallbacksDelegate: MutableIntState,
    private val curDelegate: MutableState<PlayReq>,
    private val noticeDelegate: MutableState<String?>,
    private val retriesDelegate: MutableIntState,
    private val msgDelegate: MutableState<String?>,
    private val recovery: PlaybackRecoveryGuard,
    private val h: Handler,
    private val recoveryTaskDelegate: MutableState<Runnable?>,
    private val foregroundDelegate: MutableState<Boolean>,
    private val triedUrls: HashSet<String>,
    private val epList: List<Episode>,
    private val liveAltsDelegate: State<List<Variant>>,
    private val stallsDelegate: MutableState<List<Long>>,
    private val boomerFailDelegate: MutableState<Boolean>,
    private val pStateDelegate: MutableIntState,
    private val bufferingDelegate: MutableState<Boolean>,
    private val endGuardDelegate: MutableState<String?>,
    private val readyOnceDelegate: MutableState<Boolean>,
    private val lastSeekTDelegate: MutableLongState,
    private val liveEndsDelegate: MutableIntState,
    private val onEndedDelegate: State<() -> Unit>,
    private val playingDelegate: MutableState<Boolean>,
    private val pWhenReadyDelegate: MutableState<Boolean>,
    private val tracksVerDelegate: MutableIntState,
    private val panelDelegate: MutableState<Panel>,
    private val audioFixTriesDelegate: MutableIntState,
    private val manualTracksDelegate: MutableState<Boolean>,
    private val liveVideoDelegate: MutableState<LiveVideo?>,
    private val infoForDelegate: MutableState<String?>,
    private val infoDelegate: MutableState<String?>,
    private val badgesDelegate: MutableState<List<String>>
) : Player.Listener {

    // Each delegated property reads and writes the shared state object directly, so an assignment
    // is visible to the screen at once; cur is read-only here because source changes go through
    // curDelegate in the helper calls.
    private val cur by curDelegate
    private var retries by retriesDelegate
    private var msg by msgDelegate
    private var notice by noticeDelegate
    private var pState by pStateDelegate
    private var readyOnce by readyOnceDelegate
    private var lastSeekT by lastSeekTDelegate
    private var stalls by stallsDelegate
    private var liveEnds by liveEndsDelegate

    // The error flag is set first so the screen shows a failed state even when a later step
    // returns early; a successful source switch clears it again.
    override fun onPlayerError(e: PlaybackException) {
        pErrorDelegate.value = true
        val http = httpStatusOf(e)
        // Only a positive HTTP status is appended to the diagnostic report.
        Diag.report("Wiedergabe: ${e.errorCodeName}${if (http > 0) " (HTTP $http)" else ""}")
        // Decoder failures never reach the retry branch and are labelled as an unplayable format
        // when switching source.
        val decode = e.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
            e.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ||
            e.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
            e.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES

        // 1) Decoder-Fehler: zuerst den Audio-Fallback versuchen
        if (decode && audioFallback(player, ctx, audioFallbacksDelegate, curDelegate, pErrorDelegate, noticeDelegate)) return

        // 2) transiente Fehler: mit wachsendem Backoff (höchstens 15 s) erneut versuchen.
        //    Live ohne Archiv bis zu 50 Versuche, sonst 3.
        val liveScreen = cur.live && cur.archive == null
        // A live screen means live without archive. For VOD, errors with retries 0, 1 and 2 are
        // retried; the fourth error finds retries = 3 and falls through to the later steps.
        fun shouldRetry() = if (liveScreen) retries < 50 else retries < 3
        // Permanent HTTP statuses skip retrying and go straight to dead-link bookkeeping and
        // source switching.
        if (shouldRetry() && !http.isPermanentHttp() && !decode) {
            retries++
            msg = if (liveScreen) "Verbindung unterbrochen – neuer Versuch ($retries)"
                  else "Verbindung unterbrochen – neuer Versuch ($retries/3)"
            // The delay grows linearly with the counter: retry 1 waits 1500 ms, retry 4 waits 6000
            // ms, and from retry 10 on it stays capped at 15000 ms.
            scheduleRecovery(recovery, h, recoveryTaskDelegate, curDelegate, foregroundDelegate, (retries * 1500L).coerceAtMost(15_000L)) {
                // Live ohne Archiv neu verbinden, sonst dieselbe Quelle neu vorbereiten
                if (liveScreen) LiveTimeshift.reconnect(player)
                else player.prepare()
            }
            // pError stays true until onPlaybackStateChanged sees BUFFERING or READY.
            return
        }

        // 3) toten Link vermerken (nicht bei Archiv-Wiedergabe)
        if (cur.archive == null && DeadLinkLogic.counts(http, decode, DeviceCaps.online(ctx))) {
            // Archive playback is never marked. Whether the failure counts depends on the status,
            // the decode flag and whether the device is online; the permanent flag is derived from
            // the status alone.
            DeadLinks.fail(ctx, cur.url, DeadLinkLogic.permanent(http))
        }

        // 4) auf eine andere Quelle umschalten
        if (switchSource(triedUrls, ctx, player, curDelegate, epList, liveAltsDelegate, stallsDelegate, noticeDelegate,
                if (decode) "Format nicht abspielbar" else "Quelle gestört", !decode)) {
            // A successful switch means a new source is loading, so the error flag and message are
            // cleared and no final message is shown.
            pErrorDelegate.value = false; msg = null; return
        }

        // 5) aufgeben mit verständlicher Meldung
        if (cur.archive != null) {
            // Archive failures end here with a fixed message and do not set boomerFailDelegate.
            msg = "Diese Sendung ist im Archiv des Anbieters nicht abrufbar.  Zurück = Live-Sender."
            return
        }
        // The error text is chosen from the error code, status, live flag and host-mismatch check,
        // translated, and followed by the translated back-key hint after two spaces.
        msg = Lang.tr(playbackErrorText(e.errorCode, http, cur.live, TlsFallback.isHostMismatch(e)))
            .let { it + "  " + Lang.tr("Zurück mit der Zurück-Taste.") }
        // Set only when Boomer.enabled; the next READY clears it again.
        if (Boomer.enabled) boomerFailDelegate.value = true
    }

    override fun onPlaybackStateChanged(state: Int) {
        // pState mirrors every state, including IDLE and ENDED.
        pState = state
        // Puffern oder bereit: der Fehlerzustand ist vorbei
        if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) pErrorDelegate.value = false
        bufferingDelegate.value = state == Player.STATE_BUFFERING
        // READY counts as recovery: the pending recovery task is cancelled so it cannot re-prepare
        // a working stream, and retries restarts so the next failure again waits 1500 ms.
        if (state == Player.STATE_READY) {
            // Wiedergabe läuft: Wächter weg, Retry-Zähler zurück
            cancelRecovery(recovery, recoveryTaskDelegate, h)
            msg = null; retries = 0; boomerFailDelegate.value = false
            // End-Sperre aufheben, sobald die Position mehr als 3 s vor dem Ende liegt
            if (player.duration > 0 && player.currentPosition < player.duration - 3000) endGuardDelegate.value = ""
            // readyOnce is never reset in this class, so DeadLinks.ok runs only on the first
            // READY.
            if (!readyOnce) { readyOnce = true; DeadLinks.ok(ctx, cur.url) } // erster Start geglückt → Link als gut melden
        }
        // Stottern erkennen: Puffern nach dem ersten Start, nicht kurz nach einem Sprung.
        // Zu viele davon → Puffer vergrößern; bei VOD auf eine andere Quelle wechseln.
        if (state == Player.STATE_BUFFERING && readyOnce && player.playWhenReady && System.currentTimeMillis() - lastSeekT > 4000) {
            // Only buffering after the first READY, while playWhenReady is set and more than 4000
            // ms after the last seek, counts as a stall; the initial load and seek buffering are
            // ignored.
            val nowB = System.currentTimeMillis()
            // The returned list replaces the shared state, and tooMany judges from that list and
            // the same timestamp.
            stalls = StallLogic.add(stalls, nowB)
            if (StallLogic.tooMany(stalls, nowB)) {
                // Comparing before and after shows the notice only when learnBuffer actually
                // changed the stored value.
                val before = AppSettings.bufferLearned
                AppSettings.learnBuffer(ctx)
                if (AppSettings.bufferLearned != before) notice = "Ruckelt – Puffer wird beim nächsten Start größer"
                // VOD switches source, which also receives stallsDelegate; live only clears the
                // list so counting starts afresh.
                if (!cur.live) switchSource(triedUrls, ctx, player, curDelegate, epList, liveAltsDelegate, stallsDelegate, noticeDelegate, "Ruckelt")
                else stalls = emptyList()
            }
        }
        // Ende: Live ohne Archiv neu verbinden (höchstens 30-mal), sonst onEnded
        if (state == Player.STATE_ENDED) {
            // liveEnds is never reset here, so the 31st end of a live stream without archive falls
            // through to onEnded.
            if (cur.live && cur.archive == null && liveEnds < 30) {
                liveEnds++; msg = "Stream beendet – verbinde neu …"
                // Reconnects after 800 ms through the same recovery scheduling as error retries.
                scheduleRecovery(recovery, h, recoveryTaskDelegate, curDelegate, foregroundDelegate, 800L) { LiveTimeshift.reconnect(player) }
            } else onEndedDelegate.value()
        }
    }

    // Only seeks update lastSeekT; other discontinuities leave the stall check active.
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Sprung = erwartete Unterbrechung — Stall-Wächter schweigt kurz
        if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) lastSeekT = System.currentTimeMillis()
    }

    // Both callbacks only mirror the player into state for the screen to read.
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        playingDelegate.value = isPlaying
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        pWhenReadyDelegate.value = playWhenReady
    }

    override fun onTracksChanged(tracks: Tracks) {
        // The version counter is bumped on every change so observers recompute even though the
        // Tracks object itself is not stored; audio is checked before subtitles are chosen.
        tracksVerDelegate.intValue++
        ensureAudio(ctx, player, curDelegate, panelDelegate, audioFixTriesDelegate, noticeDelegate)
        autoSubs(player, manualTracksDelegate, curDelegate)
        // videoFormat is null without a selected video track; the info then waits for
        // onVideoSizeChanged.
        val f = player.videoFormat
        if (f != null) showInfo(player, ctx, curDelegate, liveVideoDelegate, infoForDelegate, infoDelegate, badgesDelegate, f.width, f.height)
    }

    // Size changes refresh the info in the same way, using the reported dimensions.
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        showInfo(player, ctx, curDelegate, liveVideoDelegate, infoForDelegate, infoDelegate, badgesDelegate, videoSize.width, videoSize.height)
    }
}

/*
 * A Runnable that re-posts itself on the handler every 5000 ms, saving progress on each tick and
 * acting as a watchdog for buffering that never ends. bufSince and wdTries live in Ref holders
 * owned by the creator, so their values survive between ticks. The caller must post the first
 * tick, and it keeps running until removed from the handler.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item

import kotlin.jvm.internal.Ref

/** Ticker alle 5 s: speichert den Fortschritt und startet eine hängende
 *  Verbindung neu (Live nach 15 s, sonst nach 30 s und höchstens zweimal). */
internal class PlaybackTick(
    private val player: ExoPlayer,
    private val bufSince: Ref.LongRef,
    private val wdTries: Ref.IntRef,
    private val h: Handler,
    private val seriesItem: Item?,
    private val ctx: Context,
    private val epList: List<Episode>,
    private val curDelegate: MutableState<PlayReq>,
    private val pErrorDelegate: MutableState<Boolean>,
    private val msgDelegate: MutableState<String?>,
) : Runnable {

    private val cur by curDelegate
    private val pError by pErrorDelegate
    private var msg by msgDelegate

    override fun run() {
        // Fortschritt speichern
        saveProgress(player, seriesItem, ctx, epList, curDelegate)
        val now: Long = System.currentTimeMillis()
        val isBuffering: Boolean = player.playbackState == Player.STATE_BUFFERING
        // The watchdog acts only while buffering with playWhenReady and no error, leaving errored
        // playback to the error handling.
        if (isBuffering && player.playWhenReady && !pError) {
            // Endlos-Puffern: Live nach 15 s, sonst nach 30 s neu starten
            // (nicht live höchstens 2 Versuche)
            if (bufSince.element == 0L) { bufSince.element = now }
            else if (now - bufSince.element > (if (cur.live) 15_000L else 30_000L) &&
                (cur.live || wdTries.element < 2)) {
                // The first buffering tick only records the start. Live example: buffering seen at
                // 0 s, ticks at 5, 10 and 15 s wait, at 20 s the elapsed 20000 ms exceeds 15000
                // and a retry fires; resetting bufSince makes the next retry wait another full
                // period. VOD stops after wdTries reaches 2.
                wdTries.element++; bufSince.element = now
                msg = if (cur.live) "Verbindung hängt – neuer Versuch (${wdTries.element})"
                      else "Verbindung hängt – neuer Versuch (${wdTries.element}/2)"
                // Archive and VOD reopen the same item at the current position (prepare() alone
                // does nothing while the player is still buffering).
                if (cur.live && cur.archive == null) LiveTimeshift.reconnect(player)  // Live ohne Archiv → neu verbinden
                else player.currentMediaItem?.let { player.setMediaItem(it, player.currentPosition); player.prepare() }
            }
        } else {
            // Any tick that is not a watched stall clears the start time, but wdTries resets only
            // once the player is READY.
            bufSince.element = 0L
            // Wiedergabe läuft → Versuchszähler zurück
            if (player.playbackState == Player.STATE_READY) wdTries.element = 0
        }
        // Posted at the end of every run, including after a retry, so the ticker never stops by
        // itself.
        h.postDelayed(this@PlaybackTick, 5_000)
    }

}

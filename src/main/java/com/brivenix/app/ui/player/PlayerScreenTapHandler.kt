/*
 * Handles taps on the player surface. A double tap is sorted into left, centre or right thirds of
 * the view width and then mapped to a zap, a seek, a timeshift jump or play/pause, depending on
 * Boomer mode and whether the stream is live. A single tap toggles the control bar. Every tap
 * first stamps the interaction time in interact. All effects go through shared Compose state and
 * the playback helpers, so the handler keeps no state of its own.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.ui.home.Boomer

// ── Tap zones ──────────────────────────────────────────────────────────────
internal class PlayerScreenTapHandler(
    private val player: ExoPlayer, private val step: Long, private val interact: MutableLongState, private val cur: MutableState<PlayReq>, private val curIdx: Int, private val zapSrc: MutableState<List<Item>>, private val context: Context, private val recovery: PlaybackRecoveryGuard, private val recoveryTask: MutableState<Runnable?>, private val handler: Handler, private val lastChId: MutableState<String?>, private val showChannels: MutableState<Boolean>, private val showCats: MutableState<Boolean>, private val showGuide: MutableState<Boolean>, private val controls: MutableState<Boolean>, private val bannerTick: MutableIntState, private val scrubTarget: MutableLongState, private val scrubStart: MutableLongState, private val scrubStamp: MutableLongState, private val lastStepT: MutableLongState, private val panel: MutableState<Panel>, private val miniBar: MutableState<Boolean>, private val miniTick: MutableIntState, private val flash: MutableState<Flash?>
) : PointerInputEventHandler {
    /**
     * As a PointerInputEventHandler, this body runs inside the pointer-input coroutine, and
     * detectTapGestures keeps listening until that coroutine is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
                                // For example, with a width of 1920, w is 640. x = 300 gives -1, x
                                // = 900 gives 0, and x = 1500 gives 1, since it is above 1280. The
                                // time is stamped even when the tap then does nothing.
                                detectTapGestures(
                                    onDoubleTap = { off ->
                                        interact.longValue = System.currentTimeMillis()
                                        val w = size.width / 3f
                                        val dir = when { off.x < w -> -1; off.x > w * 2 -> 1; else -> 0 }
                                        if (Boomer.enabled) {
                                            // In Boomer mode only edge double taps on live streams
                                            // change channel; centre taps and non-live content are
                                            // ignored.
                                            if (dir != 0 && cur.value.live) zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, dir)
                                        } else when {
                                            // The centre zone toggles play/pause whether or not
                                            // the stream is live.
                                            dir == 0 -> togglePlay(player)                  // center double tap → play/pause
                                            // On non-live content the side zones step-seek by step
                                            // in the direction dir.
                                            !cur.value.live -> stepSeek(step, player, scrubTarget, scrubStart, scrubStamp, lastStepT, controls, panel, miniBar, miniTick, dir)
                                            // While live timeshift is active, the side zones seek
                                            // by dir * step instead of zapping. The flash label
                                            // uses a Unicode minus sign, so a step of 10000 ms
                                            // shows "−10 s" on the left and "+10 s" on the right.
                                            LiveTimeshift.active -> { LiveTimeshift.seekBy(player, dir * step); flash.value = Flash(if (dir < 0) PIcon.Replay else PIcon.Forward, "${if (dir < 0) "\u2212" else "+"}${step / 1000} s") }
                                            else -> zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, dir)
                                        }
                                    },
                                    // Single tap toggles the control bar, except in Boomer mode or while a panel,
                                    // the channel list or the guide is open.
                                    onTap = { interact.longValue = System.currentTimeMillis()
                                        if (!Boomer.enabled && panel.value == Panel.NONE && !showChannels.value && !showGuide.value) {
                                            // This toggle runs only when nothing else is covering
                                            // the video.
                                            controls.value = !controls.value
                                        }
                                    }
                                )
    }
}

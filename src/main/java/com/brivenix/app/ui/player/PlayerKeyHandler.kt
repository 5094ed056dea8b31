/*
 * Turns key-down events on the player screen into playback, seek, channel and overlay actions. The
 * class is itself a (KeyEvent) -> Boolean, so it can be handed straight to a key listener, and its
 * result tells the caller whether the event was consumed. Item, episode, EPG and index values are
 * fixed when the handler is built, while every Compose state holder is read again at each event
 * and written in place. Checks run in a strict order: held-key repeats, then Boomer mode, then a
 * priority chain where the first matching branch wins. Plain D-pad handling runs only when no
 * controls, panel, channel list or guide is open, and returning false lets the key reach their
 * focus navigation.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.data.Seg
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.ui.home.Boomer

// Обработчик клавиш экрана плеера: D-pad, медиа-клавиши пульта и цифры.
internal class PlayerKeyHandler(
    // === engine/state ===
    private val player: ExoPlayer,
    private val step: Long,
    // === item/EPG context ===
    private val curItem: Item?,
    private val archNext: EpgEntry?,
    private val archPrev: EpgEntry?,
    private val hasNext: Boolean,
    private val epList: List<Episode>,
    private val epIdx: Int,
    private val hasPrev: Boolean,
    private val seriesItem: Item?,
    // === observed UI state — Compose/State holders, values read at every key event ===
    private val cur: MutableState<PlayReq>,
    private val controls: MutableState<Boolean>,
    private val panel: MutableState<Panel>,
    private val showChannels: MutableState<Boolean>,
    private val showGuide: MutableState<Boolean>,
    private val lastRepeatT: MutableLongState,
    private val holdStartT: MutableLongState,
    private val turbo: MutableIntState,
    private val lastStepT: MutableLongState,
    private val scrubTarget: MutableLongState,
    private val scrubStart: MutableLongState,
    private val scrubStamp: MutableLongState,
    private val miniBar: MutableState<Boolean>,
    private val miniTick: MutableIntState,
    private val msg: MutableState<String?>,
    private val buffering: MutableState<Boolean>,
    private val digitBuf: MutableState<String>,
    private val focusedCh: MutableState<Item?>,
    private val playCat: MutableState<String>,
    private val chanCat: MutableState<String>,
    private val activeSeg: State<Seg?>,
    private val showNextCard: State<Boolean>,
    private val segVisible: MutableState<Boolean>,
    private val rootFocus: FocusRequester,
    private val pos: MutableLongState,
    private val focusSeek: MutableState<Boolean>,
    // === переключение каналов / архив ===
    private val curIdx: Int,
    private val zapSrc: MutableState<List<Item>>,
    private val context: Context,
    private val recovery: PlaybackRecoveryGuard,
    private val recoveryTask: MutableState<Runnable?>,
    private val handler: Handler,
    private val lastChId: MutableState<String?>,
    private val showCats: MutableState<Boolean>,
    private val bannerTick: MutableIntState,
    private val flash: MutableState<Flash?>,
    private val panelParent: MutableState<Panel>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown starts an action, so a press acts once even though a key-up also arrives.
        // Key-up events are always passed on.
        if (event.type != KeyEventType.KeyDown) return false
        // The key is read once here and reused by every branch below.
        val key = event.key
        // Удержание ◀/▶ → скраб. Только в плеере без оверлеев — иначе repeat уходит
        // в их фокус-навигацию как обычно.
        if (event.nativeKeyEvent.repeatCount > 0) {
            // A held arrow scrubs only in non-live playback with nothing on top. Otherwise the
            // repeat does nothing here.
            if ((key == Key.DirectionLeft || key == Key.DirectionRight) && !cur.value.live &&
                !controls.value && panel.value == Panel.NONE && !showChannels.value && !showGuide.value
            ) {
                // The direction is passed as +1 for Right and -1 for Left. The same holders that
                // stepSeek uses are passed in, along with the hold and turbo counters.
                repeatSeek(step, player, lastRepeatT, holdStartT, turbo, lastStepT, scrubTarget, scrubStart, scrubStamp, controls, panel, miniBar, miniTick, if (key == Key.DirectionRight) 1 else -1)
                return true
            }
            // A held ◀/▶ that scrubbed is consumed. Every other repeated key returns false, so
            // held ▲/▼ and the rest reach the focus system.
            return false
        }
        // Boomer: ◀ = предыдущий канал, ▶ = следующий. Только живой поток без архива;
        // остальные клавиши в этом режиме поглощаются.
        if (Boomer.enabled && cur.value.live && cur.value.archive == null) {
            // The when has no else branch, so any other key, including OK and digits, skips it and
            // is swallowed by the return true below. Live items playing an archive entry, where
            // archive is non-null, skip this mode and use the normal chain.
            when (key) {
                // ◀ and media-previous both pass -1, and ▶ and media-next both pass +1. The
                // channel position comes from curIdx within zapSrc.
                Key.DirectionLeft, Key.MediaPrevious -> zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, -1)
                Key.DirectionRight, Key.MediaNext -> zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, +1)
            }
            return true
        }
        when {
            // Медиа-клавиши пульта: ⏯/пробел, ▶, ⏸.
            key == Key.MediaPlayPause || key == Key.Spacebar -> togglePlay(player)
            // Separate play and pause keys set the state directly instead of toggling, so pressing
            // one twice leaves the state unchanged.
            key == Key.MediaPlay -> player.play()
            key == Key.MediaPause -> player.pause()
            // Быстрая перемотка (FF/REW на пульте) — тот же step, что ◀/▶. На live — timeshift, если он активен.
            key == Key.MediaFastForward && !cur.value.live -> stepSeek(step, player, scrubTarget, scrubStart, scrubStamp, lastStepT, controls, panel, miniBar, miniTick, 1)
            key == Key.MediaRewind && !cur.value.live -> stepSeek(step, player, scrubTarget, scrubStart, scrubStamp, lastStepT, controls, panel, miniBar, miniTick, -1)
            // The step is in milliseconds, and the label shows whole seconds by integer division.
            // For example, a step of 10000 gives "−10 s", and 15500 would show "−15 s".
            key == Key.MediaRewind && cur.value.live && LiveTimeshift.active -> { LiveTimeshift.seekBy(player, -step); flash.value = Flash(PIcon.Replay, "−${step / 1000} s") }
            key == Key.MediaFastForward && cur.value.live && LiveTimeshift.active -> { LiveTimeshift.seekBy(player, step); flash.value = Flash(PIcon.Forward, "+${step / 1000} s") }
            // Медиа ⏮/⏭: live — соседний канал, архив — соседняя передача (⏭ без следующей — назад
            // в эфир), VOD — соседняя серия.
            key == Key.MediaNext && cur.value.live && cur.value.archive == null -> zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, +1)
            key == Key.MediaPrevious && cur.value.live && cur.value.archive == null -> zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, -1)
            // The live branches above skip archive playback, so these archive branches get the
            // keys of a catch-up programme. If there is no next programme, or no current item,
            // media-next goes back to the live stream instead.
            key == Key.MediaNext && cur.value.archive != null ->
                if (curItem != null && archNext != null) playArchive(flash, cur, lastChId, scrubTarget, showGuide, showChannels, showCats, panel, panelParent, controls, curItem, archNext)
                else backToLive(curItem, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, flash)
            // If there is no previous programme, this branch still matches and does nothing. The
            // key is consumed by the final return true.
            key == Key.MediaPrevious && cur.value.archive != null ->
                if (curItem != null && archPrev != null) playArchive(flash, cur, lastChId, scrubTarget, showGuide, showChannels, showCats, panel, panelParent, controls, curItem, archPrev)
            // Indexing epIdx + 1 requires hasNext to be true only when that index exists in
            // epList. The same holds for hasPrev and epIdx - 1 on the next line.
            key == Key.MediaNext && !cur.value.live && hasNext -> playEpisode(seriesItem, context, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[epIdx + 1]) // след. серия
            key == Key.MediaPrevious && !cur.value.live && hasPrev -> playEpisode(seriesItem, context, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[epIdx - 1]) // пред. серия
            // Roter Knopf auf einem Sender: Aufnahme der laufenden Sendung starten oder beenden.
            key == Key.ProgramRed && cur.value.live && cur.value.archive == null && curItem != null -> toggleRecording(context, curItem, flash)
            // Live: цифры копят номер канала (до 4 знаков). Только без панелей, списка каналов и EPG.
            cur.value.live && panel.value == Panel.NONE && !showChannels.value && !showGuide.value && digitOf(key) >= 0 -> {
                // digitOf returns a negative value for non-digit keys, so the guard above ensures
                // d is between 0 and 9.
                val d = digitOf(key)
                // A 0 goes to the previous channel only as the first digit. After other digits it
                // is appended, so pressing 1 then 0 gives "10". Once four digits are held, further
                // digits are ignored but still consumed.
                if (digitBuf.value.isEmpty() && d == 0) {
                    // 0 вне ввода номера → на прошлый канал.
                    lastChannel(zapSrc, lastChId, context, recovery, recoveryTask, handler, cur, showChannels, showCats, showGuide, controls, bannerTick)
                } else if (digitBuf.value.length < 4) digitBuf.value += d
            }
            // VOD: цифра = процент видео (0→0%, 1→10%, … 9→90%). Только в «чистом» плеере,
            // без контролов/панелей.
            !cur.value.live && !controls.value && panel.value == Panel.NONE && !showChannels.value && !showGuide.value && digitOf(key) >= 0 && player.duration > 0 -> {
                // The duration is multiplied before dividing, to keep precision. For example, a
                // duration of 3,600,000 ms with d = 7 seeks to 2,520,000 ms. The duration > 0
                // guard skips the seek while ExoPlayer reports an unknown (negative) duration.
                val d = digitOf(key); player.seekTo(player.duration * d / 10); flash.value = Flash(null, "${d * 10} %"); ping(miniBar, miniTick)
            }
            // OK/Enter сразу применяет набранный номер канала.
            cur.value.live && digitBuf.value.isNotEmpty() && (key == Key.DirectionCenter || key == Key.Enter) ->
                commitDigits(digitBuf, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, flash)
            // Открыты контролы/панель/список/EPG — клавиши идут в их фокус-навигацию.
            controls.value || panel.value != Panel.NONE || showChannels.value || showGuide.value -> return false
            else -> when (key) {
                // ◄ — live: список каналов; VOD: шаг назад.
                Key.DirectionLeft ->
                    if (cur.value.live) openChannels(curItem, focusedCh, showCats, playCat, chanCat, showChannels) else stepSeek(step, player, scrubTarget, scrubStart, scrubStamp, lastStepT, controls, panel, miniBar, miniTick, -1)
                // ► — live: EPG; VOD: шаг вперёд.
                Key.DirectionRight -> if (cur.value.live) { controls.value = false; showGuide.value = true } else stepSeek(step, player, scrubTarget, scrubStart, scrubStamp, lastStepT, controls, panel, miniBar, miniTick, +1)
                // OK: NextCard → сразу след. серия; видимый сегмент → пропуск; live → контролы;
                // VOD → фиксирует скраб или play/pause.
                Key.DirectionCenter, Key.Enter -> {
                    // The segment is read once, so the null check and the skipSeg call see the
                    // same value.
                    val seg = activeSeg.value
                    // The next-episode card wins over everything else. It indexes epIdx + 1 with
                    // no hasNext check, so the card must only show when a next episode exists.
                    if (showNextCard.value) {
                        playEpisode(seriesItem, context, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[epIdx + 1])
                    } else if (seg != null && segVisible.value) {
                        skipSeg(hasNext, epList, epIdx, player, segVisible, controls, seriesItem, context, cur, scrubTarget, msg, buffering, miniBar, miniTick, rootFocus, seg)
                    } else if (cur.value.live) {
                        // Live: показываем контролы.
                        controls.value = true
                    } else if (scrubTarget.longValue >= 0) {
                        // OK фиксирует скраб: seek на цель и сразу play.
                        player.seekTo(scrubTarget.longValue); pos.longValue = scrubTarget.longValue; scrubTarget.longValue = -1; turbo.value = 0; player.play()
                    } else {
                        // Через ≥1.5 с после последнего шага OK — обычный play/pause (+pill);
                        // при постановке на паузу открываются контролы.
                        val now = System.currentTimeMillis()
                        // The 1500 ms window separates confirming a step from a real play/pause.
                        // For example, with the last step at 10,000 ms, OK at 11,000 ms only
                        // resumes playback, while OK at 11,600 ms toggles.
                        if (now - lastStepT.longValue >= 1500) {
                            // wasP is taken before the toggle, so the icon shows the new state: if
                            // it was playing, the Pause icon is shown.
                            val wasP = player.playWhenReady; togglePlay(player); flash.value = Flash(if (wasP) PIcon.Pause else PIcon.Play, null)
                            // Only pausing opens the controls, with focus kept off the seek bar.
                            // Resuming shows just the icon.
                            if (wasP) { focusSeek.value = false; controls.value = true }; return true
                        }
                        // Сразу после шага OK только возобновляет воспроизведение (не паузит).
                        if (!player.isPlaying) player.play()
                    }
                }
                // ▼ — live: следующий канал. VOD: контролы с фокусом не на seek-баре.
                Key.DirectionDown -> {
                    if (cur.value.live) { zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, +1); return true }
                    else { focusSeek.value = false; controls.value = true }
                }
                // ▲ — live: предыдущий канал. VOD: контролы с фокусом на seek-баре.
                Key.DirectionUp -> if (cur.value.live) { zap(curIdx, zapSrc, context, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, -1); return true }
                else { focusSeek.value = true; controls.value = true }
                // Меню → контролы плеера.
                Key.Menu -> { focusSeek.value = false; controls.value = true }
                else -> return false
            }
        }
        // Every branch that does not return false ends here. A matched branch consumes the key
        // even when it did nothing.
        return true
    }
}

/*
 * The player screen's actions as plain functions over the state holders PlayerScreen owns: seeking
 * and scrubbing, zapping and channel numbers, catch-up and back to live, episodes, Back, panels,
 * the recovery ladder (scheduled retries, audio fallback, source switch), automatic track choice,
 * the video info line and saving the progress. The key, tap, menu and listener classes call them.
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
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import com.brivenix.app.Recorder
import com.brivenix.app.data.ArchiveRef
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.Catchup
import com.brivenix.app.data.DeadLinks
import com.brivenix.app.data.Epg
import com.brivenix.app.data.EpgFull
import com.brivenix.app.data.History
import com.brivenix.app.data.LiveSettings
import com.brivenix.app.data.Seg
import com.brivenix.app.data.TrackMemory
import com.brivenix.app.data.WatchStore
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.domain.TrackLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.domain.turboLevel
import com.brivenix.app.domain.turboStepMs
import com.brivenix.app.ui.live.ZapContext

/** Frühere Namen derselben Typen, wie einige Teile des Players sie verwenden. */
typealias Playable = PlayReq
typealias EpisodeSource = Episode
internal typealias ChannelFocusAction = ChannelOverlayFocusJump
internal typealias ChannelPickAction = ChannelOverlayPick
internal typealias CatRowContextAction = ChannelOverlayToggleFav
internal typealias GuideCatSelect = GuideCategoryPick
internal typealias GuideCatFocus = GuideCategoryFocus

/** Die laufende Wiedergabe; der Zustand ist während der Lebenszeit des Players immer gesetzt. */
internal fun currentPlayback(state: State<PlayReq?>): PlayReq = state.value!!

// ── Transport ───────────────────────────────────────────────────────────────

internal fun togglePlay(player: ExoPlayer) {
    if (player.playWhenReady) player.pause() else player.play()
}

/** Mini-Fortschrittsbalken kurz zeigen (der Bildschirm blendet ihn nach einer Pause aus). */
internal fun ping(miniBar: MutableState<Boolean>, miniTick: MutableIntState) {
    miniBar.value = true; miniTick.intValue++
}

/** Ein Schritt ◀/▶: springt sofort um [step] ms; läuft ein Scrub, zählt von dessen Ziel aus. */
internal fun stepSeek(
    step: Long, player: ExoPlayer, scrubTarget: MutableLongState, scrubStart: MutableLongState,
    scrubStamp: MutableLongState, lastStepT: MutableLongState, controls: MutableState<Boolean>,
    panel: MutableState<Panel>, miniBar: MutableState<Boolean>, miniTick: MutableIntState, dir: Int,
) {
    if (panel.value != Panel.NONE) return
    val base = if (scrubTarget.longValue >= 0) scrubTarget.longValue else player.currentPosition
    val dur = player.duration
    var t = (base + dir * step).coerceAtLeast(0L)
    if (dur > 0) t = t.coerceAtMost(dur - 1000L).coerceAtLeast(0L)
    scrubTarget.longValue = -1; scrubStart.longValue = -1; scrubStamp.longValue = 0
    player.seekTo(t)
    lastStepT.longValue = System.currentTimeMillis()
    controls.value = false
    ping(miniBar, miniTick)
}

/** Gehaltene ◀/▶: verschiebt nur das Scrub-Ziel, je länger gehalten, desto größer die Sprünge.
 *  OK oder eine kurze Pause ohne Wiederholung übernimmt das Ziel. */
internal fun repeatSeek(
    step: Long, player: ExoPlayer, lastRepeatT: MutableLongState, holdStartT: MutableLongState,
    turbo: MutableIntState, lastStepT: MutableLongState, scrubTarget: MutableLongState,
    scrubStart: MutableLongState, scrubStamp: MutableLongState, controls: MutableState<Boolean>,
    panel: MutableState<Panel>, miniBar: MutableState<Boolean>, miniTick: MutableIntState, dir: Int,
) {
    val now = System.currentTimeMillis()
    // Eine Lücke von mehr als 600 ms beginnt ein neues Halten.
    if (now - lastRepeatT.longValue > 600) holdStartT.longValue = now
    lastRepeatT.longValue = now
    if (scrubTarget.longValue < 0) {
        scrubStart.longValue = player.currentPosition
        scrubTarget.longValue = player.currentPosition
    }
    turbo.intValue = turboLevel(now - holdStartT.longValue)
    val dur = player.duration
    val jump = turboStepMs(turbo.intValue, step, dur.coerceAtLeast(0L))
    var t = (scrubTarget.longValue + dir * jump).coerceAtLeast(0L)
    if (dur > 0) t = t.coerceAtMost(dur - 1000L).coerceAtLeast(0L)
    scrubTarget.longValue = t
    scrubStamp.longValue = now
    lastStepT.longValue = now
    controls.value = false; panel.value = Panel.NONE
    ping(miniBar, miniTick)
}

/** Ziffer einer Taste (0–9, auch Ziffernblock), sonst -1. */
internal fun digitOf(key: Key): Int = when (key) {
    Key.Zero, Key.NumPad0 -> 0
    Key.One, Key.NumPad1 -> 1
    Key.Two, Key.NumPad2 -> 2
    Key.Three, Key.NumPad3 -> 3
    Key.Four, Key.NumPad4 -> 4
    Key.Five, Key.NumPad5 -> 5
    Key.Six, Key.NumPad6 -> 6
    Key.Seven, Key.NumPad7 -> 7
    Key.Eight, Key.NumPad8 -> 8
    Key.Nine, Key.NumPad9 -> 9
    else -> -1
}

// ── Sender ──────────────────────────────────────────────────────────────────

/** Wechselt auf den Sender [ch] (Live) aus der Liste [list]; schließt alle Overlays. */
internal fun switchTo(
    context: Context, recovery: PlaybackRecoveryGuard, recoveryTask: MutableState<Runnable?>, handler: Handler,
    cur: MutableState<PlayReq>, lastChId: MutableState<String?>, zapSrc: MutableState<List<Item>>,
    showChannels: MutableState<Boolean>, showCats: MutableState<Boolean>, showGuide: MutableState<Boolean>,
    controls: MutableState<Boolean>, bannerTick: MutableIntState, ch: Item, list: List<Item>,
) {
    cancelRecovery(recovery, recoveryTask, handler)
    if (cur.value.itemId != ch.id) lastChId.value = cur.value.itemId
    zapSrc.value = list
    ZapContext.list = list
    History.add(context, ch.id)
    cur.value = PlayReq(ch.title, ch.url, ch.id, live = true, startMs = 0L)
    showChannels.value = false; showCats.value = false; showGuide.value = false; controls.value = false
    bannerTick.intValue++
}

/** Nächster (+1) oder vorheriger (-1) Sender der Zap-Liste, ringförmig. */
internal fun zap(
    curIdx: Int, zapSrc: MutableState<List<Item>>, context: Context, recovery: PlaybackRecoveryGuard,
    recoveryTask: MutableState<Runnable?>, handler: Handler, cur: MutableState<PlayReq>,
    lastChId: MutableState<String?>, showChannels: MutableState<Boolean>, showCats: MutableState<Boolean>,
    showGuide: MutableState<Boolean>, controls: MutableState<Boolean>, bannerTick: MutableIntState, dir: Int,
) {
    val list = zapSrc.value
    if (list.isEmpty()) return
    val i = if (curIdx < 0) 0 else Math.floorMod(curIdx + dir, list.size)
    val ch = list[i]
    if (ch.id == cur.value.itemId && cur.value.archive == null) return
    switchTo(context, recovery, recoveryTask, handler, cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, ch, list)
}

/** Zurück auf den zuvor gesehenen Sender (Taste 0). */
internal fun lastChannel(
    zapSrc: MutableState<List<Item>>, lastChId: MutableState<String?>, context: Context,
    recovery: PlaybackRecoveryGuard, recoveryTask: MutableState<Runnable?>, handler: Handler,
    cur: MutableState<PlayReq>, showChannels: MutableState<Boolean>, showCats: MutableState<Boolean>,
    showGuide: MutableState<Boolean>, controls: MutableState<Boolean>, bannerTick: MutableIntState,
) {
    val id = lastChId.value ?: return
    val ch = zapSrc.value.firstOrNull { it.id == id } ?: return
    switchTo(context, recovery, recoveryTask, handler, cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, ch, zapSrc.value)
}

/** Übernimmt die eingetippte Sendernummer (Position in der Zap-Liste, ab 1). */
internal fun commitDigits(
    digitBuf: MutableState<String>, zapSrc: MutableState<List<Item>>, context: Context,
    recovery: PlaybackRecoveryGuard, recoveryTask: MutableState<Runnable?>, handler: Handler,
    cur: MutableState<PlayReq>, lastChId: MutableState<String?>, showChannels: MutableState<Boolean>,
    showCats: MutableState<Boolean>, showGuide: MutableState<Boolean>, controls: MutableState<Boolean>,
    bannerTick: MutableIntState, flash: MutableState<Flash?>,
) {
    val n = digitBuf.value.toIntOrNull(); digitBuf.value = ""
    val ch = n?.let { zapSrc.value.getOrNull(it - 1) }
    if (ch == null) { flash.value = Flash(null, "Kein Sender ${n ?: ""}".trim()); return }
    switchTo(context, recovery, recoveryTask, handler, cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, ch, zapSrc.value)
}

/** Öffnet die Senderliste auf dem laufenden Sender und seiner Kategorie. */
internal fun openChannels(
    curItem: Item?, focusedCh: MutableState<Item?>, showCats: MutableState<Boolean>,
    playCat: MutableState<String>, chanCat: MutableState<String>, showChannels: MutableState<Boolean>,
) {
    focusedCh.value = curItem
    chanCat.value = playCat.value
    showCats.value = false
    showChannels.value = true
}

/** Roter Knopf: nimmt die laufende Sendung des Senders [ch] bis zu ihrem Ende laut TV-Guide (plus
 *  LiveSettings.recPad) auf; ohne Guide eine Stunde. Läuft schon eine Aufnahme des Senders, endet sie. */
internal fun toggleRecording(context: Context, ch: Item, flash: MutableState<Flash?>) {
    Recorder.active.firstOrNull { it.channel == ch.title }?.let { a ->
        Recorder.stop(context, a); flash.value = Flash(null, "Aufnahme beendet"); return
    }
    val now = System.currentTimeMillis()
    val e = (EpgFull.peek(ch) ?: Epg.peek(ch))?.let { Epg.current(it) }
    val end = (e?.end?.times(1000) ?: (now + 3_600_000L)) + LiveSettings.recPad * 60_000L
    Recorder.start(context, ch, e?.title ?: ch.title, end)
    flash.value = Flash(null, "Aufnahme: ${e?.title ?: ch.title}")
}

// ── Archiv ──────────────────────────────────────────────────────────────────

/** Spielt die vergangene Sendung [e] des Senders [ch] aus dem Archiv des Anbieters. */
internal fun playArchive(
    flash: MutableState<Flash?>, cur: MutableState<PlayReq>, lastChId: MutableState<String?>,
    scrubTarget: MutableLongState, showGuide: MutableState<Boolean>, showChannels: MutableState<Boolean>,
    showCats: MutableState<Boolean>, panel: MutableState<Panel>, panelParent: MutableState<Panel>,
    controls: MutableState<Boolean>, ch: Item, e: EpgEntry,
) {
    // EPG-Zeiten sind Sekunden, Catchup und ArchiveRef rechnen in Millisekunden.
    val url = Catchup.url(ch, e.start * 1000, e.end * 1000)
    if (url == null) { flash.value = Flash(PIcon.Replay, "Kein Archiv für diese Sendung"); return }
    if (cur.value.itemId != ch.id) lastChId.value = cur.value.itemId
    cur.value = PlayReq(e.title, url, ch.id, live = true, startMs = 0L, archive = ArchiveRef(ch.id, e.start * 1000, e.end * 1000))
    scrubTarget.longValue = -1
    showGuide.value = false; showChannels.value = false; showCats.value = false
    panel.value = Panel.NONE; panelParent.value = Panel.NONE; controls.value = false
    flash.value = Flash(PIcon.Replay, e.title)
}

/** Vom Archiv zurück in die Live-Sendung des Senders. */
internal fun backToLive(
    curItem: Item?, zapSrc: MutableState<List<Item>>, context: Context, recovery: PlaybackRecoveryGuard,
    recoveryTask: MutableState<Runnable?>, handler: Handler, cur: MutableState<PlayReq>,
    lastChId: MutableState<String?>, showChannels: MutableState<Boolean>, showCats: MutableState<Boolean>,
    showGuide: MutableState<Boolean>, controls: MutableState<Boolean>, bannerTick: MutableIntState,
    flash: MutableState<Flash?>,
) {
    val ch = curItem ?: return
    val keep = lastChId.value
    switchTo(context, recovery, recoveryTask, handler, cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, ch, zapSrc.value)
    lastChId.value = keep
    flash.value = Flash(PIcon.Channels, "Live")
}

// ── Serien ──────────────────────────────────────────────────────────────────

/** Spielt die Folge [ep] der Serie; der Fortschritt der bisherigen Folge wird vorher gesichert. */
internal fun playEpisode(
    seriesItem: Item?, context: Context, player: ExoPlayer, epList: List<Episode>,
    cur: MutableState<PlayReq>, scrubTarget: MutableLongState, msg: MutableState<String?>,
    buffering: MutableState<Boolean>, miniBar: MutableState<Boolean>, miniTick: MutableIntState, ep: Episode,
) {
    saveProgress(player, seriesItem, context, epList, cur)
    val name = seriesItem?.title ?: cur.value.title.substringBefore(" S").trim()
    cur.value = cur.value.copy(
        title = "%s S%02dE%02d".format(name, ep.season, ep.num) + (if (ep.title.isNotBlank()) " · ${ep.title}" else ""),
        url = ep.url, startMs = 0L, season = ep.season, episode = ep.num, alts = ep.variants,
    )
    scrubTarget.longValue = -1
    msg.value = null
    buffering.value = true
    ping(miniBar, miniTick)
}

/** Überspringt den Abschnitt [seg]; liegt er am Ende und gibt es eine nächste Folge, startet diese. */
internal fun skipSeg(
    hasNext: Boolean, epList: List<Episode>, epIdx: Int, player: ExoPlayer, segVisible: MutableState<Boolean>,
    controls: MutableState<Boolean>, seriesItem: Item?, context: Context, cur: MutableState<PlayReq>,
    scrubTarget: MutableLongState, msg: MutableState<String?>, buffering: MutableState<Boolean>,
    miniBar: MutableState<Boolean>, miniTick: MutableIntState, rootFocus: FocusRequester, seg: Seg,
) {
    segVisible.value = false; controls.value = false
    val dur = player.duration
    if (hasNext && dur > 0 && seg.end >= dur - 5_000L) {
        playEpisode(seriesItem, context, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[epIdx + 1])
    } else {
        player.seekTo(seg.end)
        ping(miniBar, miniTick)
    }
    runCatching { rootFocus.requestFocus() }
}

// ── Zurück und Panels ───────────────────────────────────────────────────────

/** Zurück schließt von innen nach außen: Scrub, Panel, EPG, Senderliste, Kontrollen, Karte der
 *  nächsten Folge, Archiv (→ Live); erst dann verlässt es den Player. */
internal fun handleBack(
    curItem: Item?, onBack: () -> Unit, lastBackAt: MutableLongState, scrubTarget: MutableLongState,
    panel: MutableState<Panel>, panelParent: MutableState<Panel>, showGuide: MutableState<Boolean>,
    showCats: MutableState<Boolean>, showChannels: MutableState<Boolean>, controls: MutableState<Boolean>,
    showNextCard: State<Boolean>, nextDismissed: MutableState<Boolean>, cur: MutableState<PlayReq>,
    zapSrc: MutableState<List<Item>>, ctx: Context, rec: PlaybackRecoveryGuard,
    recoveryTask: MutableState<Runnable?>, h: Handler, lastChId: MutableState<String?>,
    bannerTick: MutableIntState, flash: MutableState<Flash?>,
) {
    val now = System.currentTimeMillis()
    // Zwei Zurück-Ereignisse innerhalb von 250 ms zählen als eines.
    if (now - lastBackAt.longValue < 250) return
    lastBackAt.longValue = now
    when {
        scrubTarget.longValue >= 0 -> scrubTarget.longValue = -1
        panel.value != Panel.NONE -> {
            val p = panelParent.value
            panelParent.value = Panel.NONE
            panel.value = if (p != panel.value) p else Panel.NONE
        }
        // Der Guide nimmt Zurück selbst, solange er seinen Schritt gesetzt hat (GuideBack).
        showGuide.value -> GuideBack.handler?.invoke() ?: run { showGuide.value = false }
        showChannels.value && showCats.value -> showCats.value = false
        showChannels.value -> showChannels.value = false
        controls.value -> controls.value = false
        showNextCard.value -> nextDismissed.value = true
        cur.value.archive != null && curItem != null ->
            backToLive(curItem, zapSrc, ctx, rec, recoveryTask, h, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, flash)
        else -> onBack()
    }
}

/** Öffnet [p]; [parent] ist das Panel, zu dem Zurück führt. */
internal fun openPanel(
    lastPanel: MutableState<Panel>, focusSeek: MutableState<Boolean>, panelParent: MutableState<Panel>,
    panel: MutableState<Panel>, p: Panel, parent: Panel,
) {
    lastPanel.value = p
    focusSeek.value = false
    panelParent.value = parent
    panel.value = p
}

// ── Wiederherstellung ───────────────────────────────────────────────────────

/** Plant [action] nach [delayMs]; sie läuft nur, wenn der Wächter das Ticket noch annimmt, die App
 *  im Vordergrund ist und dieselbe Quelle noch läuft. Eine ältere geplante Aktion fällt weg. */
internal fun scheduleRecovery(
    recovery: PlaybackRecoveryGuard, h: Handler, recoveryTask: MutableState<Runnable?>,
    cur: MutableState<PlayReq>, foreground: MutableState<Boolean>, delayMs: Long, action: () -> Unit,
) {
    recoveryTask.value?.let { h.removeCallbacks(it) }
    val ticket = recovery.ticket()
    val url = cur.value.url
    val task = Runnable {
        recoveryTask.value = null
        if (recovery.accepts(ticket, foreground.value) && cur.value.url == url) action()
    }
    recoveryTask.value = task
    h.postDelayed(task, delayMs)
}

internal fun cancelRecovery(recovery: PlaybackRecoveryGuard, recoveryTask: MutableState<Runnable?>, h: Handler) {
    recoveryTask.value?.let { h.removeCallbacks(it) }
    recoveryTask.value = null
    recovery.invalidate()
}

/** Decoder-Fehler: einmal ohne Tonspur weiterspielen. true = Fallback gestartet. */
internal fun audioFallback(
    player: ExoPlayer, ctx: Context, audioFallbacks: MutableIntState, cur: MutableState<PlayReq>,
    pError: MutableState<Boolean>, notice: MutableState<String?>,
): Boolean {
    if (audioFallbacks.intValue >= 1) return false
    if (player.currentTracks.groups.none { it.type == C.TRACK_TYPE_AUDIO }) return false
    audioFallbacks.intValue++
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
    notice.value = "Tonformat nicht abspielbar – Wiedergabe ohne Ton"
    pError.value = false
    val pos = if (cur.value.live) C.TIME_UNSET else player.currentPosition
    player.currentMediaItem?.let { if (pos == C.TIME_UNSET) player.setMediaItem(it) else player.setMediaItem(it, pos) }
    player.prepare()
    return true
}

/** Wechselt auf eine noch nicht versuchte andere Quelle desselben Titels (Varianten der Anfrage,
 *  der Folge oder des Senders). [markDead] nimmt die gestörte Quelle für diese Sitzung aus dem Spiel. */
internal fun switchSource(
    triedUrls: HashSet<String>, ctx: Context, player: ExoPlayer, cur: MutableState<PlayReq>,
    epList: List<Episode>, liveAlts: State<List<Variant>>, stalls: MutableState<List<Long>>,
    notice: MutableState<String?>, reason: String, markDead: Boolean = false,
): Boolean {
    val c = cur.value
    if (c.archive != null) return false
    triedUrls += c.url
    val ep = epList.firstOrNull { it.season == c.season && it.num == c.episode && (c.season > 0 || c.episode > 0) }
    val pool = (c.alts + (ep?.let { listOf(Variant(it.url, "", it.quality, null)) + it.variants }.orEmpty()) + liveAlts.value)
        .filter { it.url.isNotBlank() && it.url !in triedUrls && !DeadLinks.isDead(it.url) }
    val next = pool.firstOrNull() ?: return false
    if (!markDead) triedUrls -= c.url
    triedUrls += next.url
    stalls.value = emptyList()
    val pos = if (c.live) 0L else player.currentPosition.coerceAtLeast(0L)
    cur.value = c.copy(url = next.url, startMs = pos)
    notice.value = "$reason – andere Quelle" + (if (next.label.isNotBlank()) ": ${next.label}" else "")
    return true
}

// ── Spuren ──────────────────────────────────────────────────────────────────

private fun selectedLang(player: ExoPlayer, type: Int): String? =
    player.currentTracks.groups.firstOrNull { it.type == type && it.isSelected }?.let { g ->
        (0 until g.length).firstOrNull { g.isTrackSelected(it) }?.let { g.getTrackFormat(it).language }
    }

/** Tonspur nach gemerkter Wahl bzw. den bevorzugten Sprachen; auch wenn keine Tonspur gewählt ist. */
internal fun ensureAudio(
    ctx: Context, player: ExoPlayer, cur: MutableState<PlayReq>, panel: MutableState<Panel>,
    audioFixTries: MutableIntState, notice: MutableState<String?>,
) {
    val groups = player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
    if (groups.isEmpty() || panel.value == Panel.TRACKS || audioFixTries.intValue >= 2) return
    val remembered = TrackMemory.get(ctx, cur.value.itemId).first
    val wanted = TrackLogic.audioPrefs(AppSettings.audioLang, AppSettings.audioLang2, remembered)
    val sel = groups.any { it.isSelected }
    val selLang = TrackLogic.norm(selectedLang(player, C.TRACK_TYPE_AUDIO))
    if (sel && (wanted.isEmpty() || selLang == wanted.first())) return
    // Gibt es die gewünschte Sprache gar nicht, bleibt eine gewählte Spur, wie sie ist.
    val offered = groups.flatMap { g -> (0 until g.length).map { TrackLogic.norm(g.getTrackFormat(it).language) } }
    if (sel && wanted.none { it in offered }) return
    if (C.TRACK_TYPE_AUDIO in player.trackSelectionParameters.disabledTrackTypes) return
    audioFixTries.intValue++
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setPreferredAudioLanguages(*wanted.toTypedArray()).build()
    if (!sel) notice.value = "Tonspur wird gewählt …"
}

/** Untertitel nach AppSettings.subMode/subLang ein- oder ausschalten, solange der Nutzer nicht
 *  selbst gewählt hat. */
internal fun autoSubs(player: ExoPlayer, manualTracks: MutableState<Boolean>, cur: MutableState<PlayReq>) {
    if (manualTracks.value) return
    if (player.currentTracks.groups.none { it.type == C.TRACK_TYPE_TEXT }) return
    val wanted = TrackLogic.subsWanted(AppSettings.subMode, selectedLang(player, C.TRACK_TYPE_AUDIO), AppSettings.subLang, AppSettings.audioLang)
    val old = player.trackSelectionParameters
    val b = old.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !wanted)
    if (wanted) {
        b.setPreferredTextLanguage(TrackLogic.norm(AppSettings.subLang))
        b.setSelectUndeterminedTextLanguage(true)
        if (AppSettings.ccPref) b.setPreferredTextRoleFlags(C.ROLE_FLAG_CAPTION or C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND)
    }
    val new = b.build()
    if (new != old) player.trackSelectionParameters = new
}

/** Bildgröße, Bildrate und Codec für Info-Zeile und Abzeichen. */
internal fun showInfo(
    player: ExoPlayer, ctx: Context, cur: MutableState<PlayReq>, liveVideo: MutableState<LiveVideo?>,
    infoFor: MutableState<String?>, info: MutableState<String?>, badges: MutableState<List<String>>,
    w: Int, h: Int,
) {
    if (w <= 0 || h <= 0) return
    val f = player.videoFormat
    val fps = f?.frameRate?.takeIf { it > 0 }?.let { Math.round(it) } ?: 0
    liveVideo.value = LiveVideo(w, h, fps)
    val codec = when (f?.sampleMimeType) {
        MimeTypes.VIDEO_H265 -> "HEVC"; MimeTypes.VIDEO_H264 -> "H.264"; MimeTypes.VIDEO_AV1 -> "AV1"
        MimeTypes.VIDEO_VP9 -> "VP9"; MimeTypes.VIDEO_MPEG2 -> "MPEG-2"; else -> f?.sampleMimeType?.substringAfter('/')
    }
    info.value = listOfNotNull("${w}×${h}", fps.takeIf { it > 0 }?.let { "$it fps" }, codec).joinToString(" · ")
    infoFor.value = cur.value.url
    val res = when { h >= 2000 || w >= 3800 -> "4K"; h >= 1000 || w >= 1900 -> "FHD"; h >= 700 -> "HD"; else -> "SD" }
    val hdr = f?.colorInfo?.colorTransfer.let { it == C.COLOR_TRANSFER_ST2084 || it == C.COLOR_TRANSFER_HLG }
    badges.value = listOfNotNull(res, if (hdr) "HDR" else null, if (fps >= 48) "${fps}p" else null)
}

// ── Fortschritt ─────────────────────────────────────────────────────────────

/** Sichert die Position von Film oder Folge in WatchStore (Live und Archiv nicht). Bei Serien wird
 *  die nächste Folge mitgegeben, damit eine zu Ende gesehene Folge auf diese weiterzeigt. */
internal fun saveProgress(player: ExoPlayer, seriesItem: Item?, ctx: Context, epList: List<Episode>, cur: State<PlayReq?>) {
    val c = cur.value ?: return
    if (c.live || c.archive != null) return
    val pos = player.currentPosition
    val dur = player.duration
    if (dur <= 0 || dur == C.TIME_UNSET) return
    val idx = epList.indexOfFirst { it.season == c.season && it.num == c.episode }
    val next = if (seriesItem != null && idx >= 0) epList.getOrNull(idx + 1) else null
    WatchStore.save(ctx, seriesItem?.id ?: c.itemId, c.title, c.url, pos, dur, c.season, c.episode, next)
}

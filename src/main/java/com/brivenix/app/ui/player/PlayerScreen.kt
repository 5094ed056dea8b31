/*
 * The full-screen player. It creates the IPTV player (or takes over a handed-off one), hosts the
 * video view, owns every state holder the player pieces share, and wires them: the error listener,
 * the 5-second ticker, the network callback, the key, Back and tap handlers, and the dispose
 * effect that saves progress and releases the player. On top of the video it draws the banner,
 * messages, the mini progress bar, the control bar, the panels (tracks, episodes, speed, step,
 * aspect, quality), the channel list and the programme guide with catch-up.
 */
package com.brivenix.app.ui.player

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.brivenix.app.ChannelLists
import com.brivenix.app.R
import com.brivenix.app.General
import com.brivenix.app.Recorder
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.Catchup
import com.brivenix.app.data.Epg
import com.brivenix.app.data.EpgFull
import com.brivenix.app.data.History
import com.brivenix.app.data.LiveTaps
import com.brivenix.app.data.LiveTimeshift
import com.brivenix.app.data.MobilePrefs
import com.brivenix.app.data.PT
import com.brivenix.app.data.RemoteHub
import com.brivenix.app.data.IntroDb
import com.brivenix.app.data.Seg
import com.brivenix.app.data.SubSearch
import com.brivenix.app.data.SubStyle
import com.brivenix.app.domain.SubSearchLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.ui.common.SubSearchPanel
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.brivenix.app.data.TrackMemory
import com.brivenix.app.data.createIptvPlayer
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.ChannelListLogic
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.endClockSec
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.PlaybackRecoveryGuard
import com.brivenix.app.domain.Variant
import com.brivenix.app.domain.fmtShort
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.DualPrefs
import com.brivenix.app.ui.common.newPlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.HashSet
import kotlin.jvm.internal.Ref

/**
 * Playback rates offered by the speed panel. The current rate is found with
 * SPEEDS.indexOf(speed.value), so the starting 1f selects the third row, and a rate not in this
 * list gives -1, which ChoicePanel turns into the first row.
 */
private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
/**
 * Jump widths in seconds. stepS starts at 10, so the step panel opens on the second row, and each
 * jump is 10 * 1000 = 10_000 ms.
 */
private val STEPS = listOf(5, 10, 15, 30, 60)
/**
 * Sleep-timer choices in minutes, where 0 switches the timer off. Picking 30 sets sleepAt to now +
 * 30 * 60_000 = now + 1_800_000 ms.
 */
private val SLEEP_MIN = listOf(0, 15, 30, 60, 90, 120)
/**
 * Label and PlayerView resize mode for each picture format. The aspect state holds an index into
 * this list: the video view's update block reads its second half, and the aspect panel and the
 * menu read its first half.
 */
private val ASPECTS = listOf(
    "Einpassen" to AspectRatioFrameLayout.RESIZE_MODE_FIT,
    "Füllen" to AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    "Strecken" to AspectRatioFrameLayout.RESIZE_MODE_FILL,
)

/** Das Videobild: PlayerView aus layout/nova_texture_player_view (TextureView, ohne eigene
 *  Bedienelemente); geht das Aufblasen schief, eine einfache PlayerView. */
private fun inflatePlayerView(c: Context): PlayerView =
    runCatching { LayoutInflater.from(c).inflate(R.layout.nova_texture_player_view, null) as PlayerView }
        .getOrElse { newPlayerView(c).apply { useController = false } }

/**
 * Full-screen playback of req. similar is the first zap list, catalog is searched for the running
 * item and its quality variants, and vodItem supplies the episode list when it has one. onBack is
 * only reached through leave, so progress is always saved before the screen is left.
 */
@Composable
fun PlayerScreen(
    req: PlayReq,
    similar: List<Item>,
    catalog: List<Item> = emptyList(),
    vodItem: Item? = null,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    // activity is null when takeIf rejects ctx; the MobilePrefs call and
    // ActivityPlaybackDisposeEffect then receive or skip a null activity.
    val activity = ctx.takeIf(IsComponentActivity) as ComponentActivity?
    val handler = remember { Handler(Looper.getMainLooper()) }
    // One guard for the whole screen, shared by the event listener, the network callback, channel
    // switches and the dispose effect.
    val recovery = remember { PlaybackRecoveryGuard() }
    // Runs once per screen. adopt returns the offered player only when item id and URL match req,
    // and it clears the offer, so no second screen can adopt the same player. A non-null retained
    // value later skips reloading the first source and keeps the timeshift taps running when the
    // screen closes.
    val retained = remember { PlayerHandoff.adopt(req) }
    // Either the adopted player or a new IPTV player; both are stored in remember, so
    // recompositions keep the same instance.
    val player: ExoPlayer = remember { retained ?: createIptvPlayer(ctx) }

    // ── Zustand ────────────────────────────────────────────────────────────
    val cur = remember { mutableStateOf(req) }
    // The list that zapping and channel numbers move through. Channel switches may replace it,
    // while similar is only its starting value.
    val zapSrc = remember { mutableStateOf(similar) }
    // Only a vodItem with episodes counts as a series. Otherwise seriesItem is null and epList is
    // empty, so epIdx is -1 and both hasNext and hasPrev are false.
    val seriesItem = vodItem?.takeIf { it.episodes.isNotEmpty() }
    val epList: List<Episode> = seriesItem?.episodes.orEmpty()
    // Progress is saved before leaving, so the screen shown next already reads it (dispose runs later).
    val leave: () -> Unit = { saveProgress(player, seriesItem, ctx, epList, cur); onBack() }
    // Recomputed on every recomposition from cur. With three episodes and the second one playing,
    // epIdx is 1, hasNext is true because 2 < 3, and hasPrev is true because 1 > 0.
    val epIdx = epList.indexOfFirst { it.season == cur.value.season && it.num == cur.value.episode }
    val hasNext = epIdx >= 0 && epIdx + 1 < epList.size
    val hasPrev = epIdx > 0
    // -1 when the running item is not in the zap list. curItem then falls back to the catalog and
    // last to vodItem, so it can still be null.
    val curIdx = zapSrc.value.indexOfFirst { it.id == cur.value.itemId }
    val curItem: Item? = zapSrc.value.getOrNull(curIdx) ?: catalog.firstOrNull { it.id == cur.value.itemId } ?: vodItem

    // Set when playback fails. ON_START uses it to prepare the player again before play.
    val pError = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val retries = remember { mutableIntStateOf(0) }
    val audioFallbacks = remember { mutableIntStateOf(0) }
    val recoveryTask = remember { mutableStateOf<Runnable?>(null) }
    val foreground = remember { mutableStateOf(true) }
    // A plain HashSet rather than Compose state, so adding URLs to it never triggers a
    // recomposition.
    val triedUrls = remember { HashSet<String>() }
    val stalls = remember { mutableStateOf<List<Long>>(emptyList()) }
    val boomerFail = remember { mutableStateOf(false) }
    val pState = remember { mutableIntStateOf(0) }
    val buffering = remember { mutableStateOf(true) }
    val endGuard = remember { mutableStateOf<String?>("") }
    val readyOnce = remember { mutableStateOf(false) }
    val lastSeekT = remember { mutableLongStateOf(0L) }
    val liveEnds = remember { mutableIntStateOf(0) }
    val playing = remember { mutableStateOf(false) }
    val pWhenReady = remember { mutableStateOf(true) }
    val tracksVer = remember { mutableIntStateOf(0) }
    // The open panel. panelParent holds the panel to return to, for example TRACKS for the
    // subtitle search or subtitle style panels.
    val panel = remember { mutableStateOf(Panel.NONE) }
    val panelParent = remember { mutableStateOf(Panel.NONE) }
    val lastPanel = remember { mutableStateOf(Panel.NONE) }
    val audioFixTries = remember { mutableIntStateOf(0) }
    val manualTracks = remember { mutableStateOf(false) }
    val liveVideo = remember { mutableStateOf<LiveVideo?>(null) }
    val infoFor = remember { mutableStateOf<String?>(null) }
    val info = remember { mutableStateOf<String?>(null) }
    val badges = remember { mutableStateOf<List<String>>(emptyList()) }
    val controls = remember { mutableStateOf(false) }
    val showChannels = remember { mutableStateOf(false) }
    val showGuide = remember { mutableStateOf(false) }
    val showCats = remember { mutableStateOf(false) }
    val lastRepeatT = remember { mutableLongStateOf(0L) }
    val holdStartT = remember { mutableLongStateOf(0L) }
    val turbo = remember { mutableIntStateOf(0) }
    val lastStepT = remember { mutableLongStateOf(0L) }
    // Pending scrub position in ms, or -1 when no scrub is pending. While it is 0 or more, the
    // mini progress line shows it instead of pos.
    val scrubTarget = remember { mutableLongStateOf(-1L) }
    val scrubStart = remember { mutableLongStateOf(-1L) }
    // Changed on each scrub step. The scrub effect restarts on every change and commits the seek
    // only after 1.2 s without a newer stamp.
    val scrubStamp = remember { mutableLongStateOf(0L) }
    val miniBar = remember { mutableStateOf(false) }
    val miniTick = remember { mutableIntStateOf(0) }
    val digitBuf = remember { mutableStateOf("") }
    val focusedCh = remember { mutableStateOf<Item?>(null) }
    // playCat is the category the zap list came from; chanCat is the category the channel list
    // shows. Both start at the running item's group, or at an empty string when curItem is null.
    val playCat = remember { mutableStateOf(curItem?.group.orEmpty()) }
    val chanCat = remember { mutableStateOf(curItem?.group.orEmpty()) }
    val activeSeg = remember { mutableStateOf<com.brivenix.app.data.Seg?>(null) }
    val segVisible = remember { mutableStateOf(false) }
    val segs = remember { mutableStateOf<List<Seg>>(emptyList()) }
    val nextDismissed = remember { mutableStateOf(false) }
    val rootFocus = remember { FocusRequester() }
    val pos = remember { mutableLongStateOf(0L) }
    val dur = remember { mutableLongStateOf(0L) }
    val focusSeek = remember { mutableStateOf(false) }
    val lastChId = remember { mutableStateOf<String?>(null) }
    // Every increment restarts the banner effect, which shows the title line again for 4 s.
    val bannerTick = remember { mutableIntStateOf(1) }
    val flash = remember { mutableStateOf<Flash?>(null) }
    // Time of the last key or tap. The auto-hide effects are keyed on it, so every input restarts
    // their countdown.
    val interact = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val lastBackAt = remember { mutableLongStateOf(0L) }
    // Jump width in seconds; step below converts it to ms.
    val stepS = remember { mutableIntStateOf(10) }
    val speed = remember { mutableStateOf(1f) }
    // Index into ASPECTS, starting from General.defaultAspect.
    val aspect = remember { mutableIntStateOf(General.defaultAspect) }
    val epg = remember { mutableStateOf<List<EpgEntry>>(emptyList()) }
    val liveAlts = remember { mutableStateOf<List<Variant>>(emptyList()) }
    val menuSel = remember { mutableIntStateOf(0) }
    val techOn = remember { mutableStateOf(false) }
    val second = remember { mutableStateOf<Item?>(null) }
    val pickSecond = remember { mutableStateOf(false) }
    // Set to the source URL each time a new source is loaded; the settings menu action receives
    // it.
    val resolvedUrl = remember { mutableStateOf(req.url) }
    // Epoch ms at which the sleep timer stops playback, or 0 when the timer is off.
    val sleepAt = remember { mutableLongStateOf(0L) }
    val showClock = remember { mutableStateOf(false) }
    // Floored to whole minutes by the polling loop, so the clock text changes once a minute and
    // not every 500 ms.
    val clockNow = remember { mutableLongStateOf(System.currentTimeMillis()) }

    // derivedStateOf recomputes whenever the state it reads changes (pos, dur, cur,
    // nextDismissed), so the card follows playback without separate bookkeeping.
    val showNextCard = remember {
        derivedStateOf {
            // True in the last 30 s of a non-live episode that has a successor. With dur 2_400_000
            // and pos 2_380_000, 20_000 is left, which is in 1..30_000, so the card shows; at pos
            // == dur, 0 is left and it hides.
            hasNext && AppSettings.autoNext && !nextDismissed.value && !cur.value.live &&
                dur.longValue > 0 && dur.longValue - pos.longValue in 1..30_000L
        }
    }
    // Keeps the latest hasNext readable from onEnded, which the remembered listener may call long
    // after the composition in which it was built.
    val autoNextState = rememberUpdatedState(hasNext)
    // rememberUpdatedState swaps the lambda on each recomposition, so the listener, remembered
    // only per epList, always calls the newest version through this State.
    val onEnded = rememberUpdatedState<() -> Unit> {
        // The index is taken from cur at the moment playback ends, rather than from the epIdx of
        // an earlier composition.
        val i = epList.indexOfFirst { it.season == cur.value.season && it.num == cur.value.episode }
        // Order of cases: the next episode wins, then an archive broadcast returns to live, then a
        // non-live title leaves the screen. A live stream without archive matches none of them and
        // nothing happens.
        if (autoNextState.value && AppSettings.autoNext && i >= 0 && i + 1 < epList.size) {
            playEpisode(seriesItem, ctx, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[i + 1])
        } else if (cur.value.archive != null) {
            // Archiv-Sendung zu Ende: zurück in die Live-Sendung des Senders.
            backToLive(zapSrc.value.firstOrNull { it.id == cur.value.itemId } ?: catalog.firstOrNull { it.id == cur.value.itemId },
                zapSrc, ctx, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, flash)
        } else if (!cur.value.live) {
            // leave saves progress first and then calls onBack.
            leave()
        }
    }

    // ── Player: Listener, Ticker, Netz, Lebenszyklus ───────────────────────
    val listener = remember(epList) {
        // Rebuilt only when epList changes. The DisposableEffect below then removes the old
        // listener from the player before it adds the new one.
        PlayerEventListener(
            ctx, pError, player, audioFallbacks, cur, notice, retries, msg, recovery, handler, recoveryTask,
            foreground, triedUrls, epList, liveAlts, stalls, boomerFail, pState, buffering, endGuard, readyOnce,
            lastSeekT, liveEnds, onEnded, playing, pWhenReady, tracksVer, panel, audioFixTries, manualTracks,
            liveVideo, infoFor, info, badges,
        )
    }
    DisposableEffect(listener) {
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }
    // Runs once when the screen enters composition. It marks playback as active, exposes the
    // player to RemoteHub and starts the tick; its block must end in a DisposableEffectResult,
    // which PlaybackDisposeEffect returns.
    DisposableEffect(Unit) {
        AppNav.playing = true
        RemoteHub.player = player
        activity?.let { MobilePrefs.playback(it, true) }
        // The LongRef and IntRef are new for each screen, so the tick's counters start at zero
        // every time.
        val tick = PlaybackTick(player, Ref.LongRef(), Ref.IntRef(), handler, seriesItem, ctx, epList, cur, pError, msg)
        // The tick is first posted after 5 s on the main handler.
        handler.postDelayed(tick, 5_000)
        PlaybackDisposeEffect(recovery, player, handler, listener, retained, cur, seriesItem, ctx, epList, recoveryTask)
    }
    // Its result likewise becomes the dispose result, with activity possibly null.
    DisposableEffect(Unit) { ActivityPlaybackDisposeEffect(activity) }
    // Der Sender-Puffer des Timeshifts endet mit dem Player (ein übernommener Player behält ihn).
    DisposableEffect(Unit) { onDispose { if (retained == null) LiveTaps.stopAll() } }
    DisposableEffect(Unit) {
        // as? yields null when the service is missing, and every later call is then skipped.
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val cb = PlayerNetworkCallback(handler, recovery, player, foreground, retries, msg, cur)
        // registerDefaultNetworkCallback can throw, so it runs inside runCatching. With a null cm
        // the safe call returns null and counts as success, which is why cm != null is also
        // required.
        val ok = runCatching { cm?.registerDefaultNetworkCallback(cb) }.isSuccess && cm != null
        // Receives ok and this, the DisposableEffectScope, to build the onDispose result.
        NetworkCallbackDisposeEffect(ok, this, cm, cb)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so a new lifecycle owner gets a new observer and the old one is
    // removed.
    DisposableEffect(lifecycle) {
        val obs = LifecycleEventObserver { _, e ->
            when (e) {
                // Progress is saved before the pause, so the stored position is the one at which
                // the app went to the background.
                Lifecycle.Event.ON_STOP -> {
                    foreground.value = false
                    saveProgress(player, seriesItem, ctx, epList, cur)
                    player.pause()
                }
                // The lifecycle registry also sends ON_START right after addObserver when the
                // owner is already started, so this branch also runs when the screen first
                // appears.
                Lifecycle.Event.ON_START -> {
                    foreground.value = true
                    // A failed player stays idle until it is prepared again, so play alone would
                    // not restart it.
                    if (pError.value) { player.prepare() }
                    player.play()
                }
                else -> {}
            }
        }
        // Registering here, in the effect, ties the observer to the lifetime of this screen.
        lifecycle.addObserver(obs)
        LifecycleObserverDisposeEffect(lifecycle, obs)
    }

    // Neue Quelle (Start, Zappen, Folge, Archiv, Quellwechsel) → neues MediaItem.
    LaunchedEffect(cur.value.url, cur.value.archive) {
        val c = cur.value
        // Only the very first request (checked by identity) on an adopted player that already has
        // media keeps the prepared buffer. Later source changes create new PlayReq copies and fall
        // through to a full reload.
        if (retained != null && c === req && player.currentMediaItem != null) {
            player.play(); return@LaunchedEffect
        }
        // Error, message and retry counters are per source, so they are reset before the new
        // source loads.
        readyOnce.value = false; pError.value = false; msg.value = null; retries.intValue = 0
        audioFixTries.intValue = 0; liveEnds.intValue = 0; nextDismissed.value = false
        // Gemerkte Untertitel-Wahl des Titels (die Tonspur wählt ensureAudio).
        if (!c.live) TrackMemory.get(ctx, c.itemId).second?.let { t ->
            manualTracks.value = true
            // trackSelectionParameters is immutable, so it is changed by building a copy with
            // buildUpon and assigning that copy back.
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setPreferredTextLanguage(t).build()
        }
        // Follows each new source, whether it comes from a zap, an episode, an archive or a
        // quality switch.
        resolvedUrl.value = c.url
        // Timeshift für Live-Streams ohne eigenes Zeitfenster (kein HLS): über einen Sender-Puffer
        // abspielen, damit Live angehalten und danach fortgesetzt werden kann.
        val viaTap = c.live && c.archive == null && LiveTimeshift.active && !c.url.contains(".m3u8", ignoreCase = true)
        // Without a tap, every running tap is stopped, so the previous channel's buffer ends when
        // the new source does not use one.
        if (!viaTap) LiveTaps.stopAll()
        // The player gets the URL that LiveTaps.open returns, not the channel URL.
        val playUrl = if (viaTap) LiveTaps.open(ctx, c.url) else c.url
        // A live source is passed with a null item id; a non-live one with its own.
        val mi = SubSearch.item(ctx, playUrl, if (c.live) null else c.itemId)
        // The start position applies only to non-live sources with a startMs above 0; live always
        // starts at the player's default position.
        if (c.startMs > 0 && !c.live) player.setMediaItem(mi, c.startMs) else player.setMediaItem(mi)
        player.prepare()
        player.playWhenReady = true
    }
    // Intro, Rückblick und Abspann des Titels; nach bekannter Dauer erneut (für den Abspann).
    LaunchedEffect(cur.value.itemId, cur.value.episode, dur.longValue > 0) {
        val c = cur.value
        // Live sources and titles with a tmdbId of 0 or less get no segments.
        segs.value = if (c.live || c.tmdbId <= 0) emptyList() else IntroDb.get(c.tmdbId, c.season, c.episode, dur.longValue)
    }
    // Rebuilt on every recomposition, so a skip always uses the current epIdx and hasNext.
    val skip = { s: Seg -> skipSeg(hasNext, epList, epIdx, player, segVisible, controls, seriesItem, ctx, cur, scrubTarget, msg, buffering, miniBar, miniTick, rootFocus, s) }
    // Runs every time pos changes, which happens about every 500 ms.
    LaunchedEffect(pos.longValue, segs.value) {
        // Ranges are half-open: for a segment from 60_000 to 90_000, pos 89_999 is inside and
        // 90_000 is not.
        val s = segs.value.firstOrNull { pos.longValue in it.start until it.end }
        // Visibility resets only when the active segment changes, so a label that was hidden stays
        // hidden for the rest of its segment.
        if (s != activeSeg.value) { activeSeg.value = s; segVisible.value = s != null }
        // The credits segment follows autoSkipOutro and every other label follows autoSkipIntro;
        // labels are matched against CREDITS by their text.
        if (s != null && segVisible.value && (if (s.label == CREDITS) AppSettings.autoSkipOutro else AppSettings.autoSkipIntro)) skip(s)
    }
    // Bildfrequenz gemäß Einstellung, Wiedergabetempo.
    LaunchedEffect(speed.value) { player.playbackParameters = PlaybackParameters(speed.value) }
    // Position und Dauer für Balken und Karte der nächsten Folge.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect's coroutine is cancelled at delay, that is, when the
        // screen leaves composition.
        while (true) {
            pos.longValue = player.currentPosition
            // An unknown or non-positive duration becomes 0, which hides the progress lines and
            // the next-episode card.
            dur.longValue = player.duration.takeIf { it != C.TIME_UNSET && it > 0 } ?: 0L
            // Floors to the minute: 1_000_090_500 becomes 16668 * 60_000 = 1_000_080_000. Writing
            // an equal value does not invalidate the state.
            clockNow.longValue = System.currentTimeMillis() / 60_000L * 60_000L
            delay(500)
        }
    }
    // Programm des laufenden Senders für Banner und Guide.
    LaunchedEffect(cur.value.itemId, showGuide.value) {
        // curItem is the value from the composition that started the effect. Opening the guide
        // also restarts it, so the list is fetched again.
        val ch = curItem
        // Die volle Liste (mit vergangenen Sendungen) für Guide und Archiv, sonst die kurze.
        if (cur.value.live && ch != null) epg.value = runCatching { EpgFull.get(ch).ifEmpty { Epg.now(ch) } }.getOrDefault(emptyList())
    }
    // Qualitätsvarianten des laufenden Senders (gleicher Name und Sprache) für Quelle und Quellwechsel.
    LaunchedEffect(cur.value.itemId) {
        // Any failure is not caught here, unlike the EPG effect above.
        val ch = curItem
        liveAlts.value = if (cur.value.live && ch != null) {
            // The search runs on Dispatchers.Default over items of the same kind. A result of one
            // entry or less becomes empty, so the quality button then depends only on
            // cur.value.alts.
            withContext(Dispatchers.Default) { liveVariants(ch, catalog.filter { it.kind == ch.kind }) }.takeIf { it.size > 1 }.orEmpty()
        } else emptyList()
    }
    // Tab 6 / Erinnerung: EPG sofort öffnen.
    LaunchedEffect(Unit) {
        // openGuide is a one-shot flag that is cleared before it is checked. The guide opens only
        // when the first request is live.
        if (AppNav.openGuide) { AppNav.openGuide = false; if (req.live) showGuide.value = true }
        // Root focus is needed so that keys reach the key handlers attached to the root Box.
        runCatching { rootFocus.requestFocus() }
    }
    // Ausblenden ohne Eingabe: Kontrollen (während der Wiedergabe), Senderliste und Programm.
    LaunchedEffect(controls.value, interact.longValue, playing.value) {
        // Controls hide only while playing, so a paused player keeps them visible. Every new
        // interaction restarts the effect and with it the wait.
        if (controls.value && playing.value) hideControlsAfterDelay(controls)
    }
    // Like the controls, but without the playing condition.
    LaunchedEffect(showChannels.value, interact.longValue) { if (showChannels.value) hideChannelsAfterDelay(showChannels) }
    LaunchedEffect(showGuide.value, interact.longValue) { if (showGuide.value) hideGuideAfterDelay(showGuide) }
    // Schlaf-Timer: anhalten und den Player schließen.
    LaunchedEffect(sleepAt.longValue) {
        // A new sleepAt restarts the effect, so choosing "Aus" (0) cancels a timer that is still
        // waiting.
        if (sleepAt.longValue > 0) {
            // A time already in the past gives a delay of 0 and stops at once.
            delay((sleepAt.longValue - System.currentTimeMillis()).coerceAtLeast(0L))
            // pause comes before leave, so playback stops even while onBack runs.
            player.pause(); leave()
        }
    }
    LaunchedEffect(Unit) { DualPrefs.init(ctx) }
    // Keyed on whether a second picture exists. Closing it restores the main volume, which
    // SecondPicture may have set to 0.
    LaunchedEffect(second.value == null) { if (second.value == null) player.volume = 1f }
    // Each miniTick increment restarts the 3 s wait, so the mini bar hides 3 s after the last
    // tick.
    LaunchedEffect(miniTick.intValue) { delay(3000); miniBar.value = false }
    // A new flash restarts the 1.2 s before it is removed; the notice below does the same with 4
    // s.
    LaunchedEffect(flash.value) { if (flash.value != null) { delay(1200); flash.value = null } }
    LaunchedEffect(notice.value) { if (notice.value != null) { delay(4000); notice.value = null } }
    // Jeder Senderwechsel (bannerTick) zeigt die Titelzeile für 4 s.
    val bannerOn = remember { mutableStateOf(true) }
    // The effect also runs once at start, so the banner shows for the first 4 s.
    LaunchedEffect(bannerTick.intValue) { bannerOn.value = true; delay(4000); bannerOn.value = false }
    // Each new digit changes digitBuf and restarts the 2 s wait. Typing "1" and then "12" commits
    // 2 s after the "2".
    LaunchedEffect(digitBuf.value) {
        if (digitBuf.value.isNotEmpty()) {
            delay(2000)
            commitDigits(digitBuf, zapSrc, ctx, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, flash)
        }
    }
    // Scrub ohne weitere Wiederholung übernehmen.
    LaunchedEffect(scrubStamp.longValue) {
        // The initial 0 does nothing; only real scrub steps start the commit.
        if (scrubStamp.longValue > 0) {
            delay(1200)
            // The target is checked again because other paths, such as handleBack, also receive
            // scrubTarget and may have reset it during the wait.
            if (scrubTarget.longValue >= 0) {
                // The target is cleared before play, so the progress line switches back to pos.
                player.seekTo(scrubTarget.longValue); scrubTarget.longValue = -1; turbo.intValue = 0; player.play()
            }
        }
    }
    // Wenn sich alles schließt, Fokus zurück auf den Player.
    LaunchedEffect(controls.value, panel.value, showChannels.value, showGuide.value) {
        // Once no bar, panel, list or guide is open, focus goes back to the root, where the key
        // handlers sit.
        if (!controls.value && panel.value == Panel.NONE && !showChannels.value && !showGuide.value) {
            runCatching { rootFocus.requestFocus() }
        }
    }

    // The jump width in ms that the key and tap handlers use.
    val step = stepS.intValue * 1000L
    val archList = epg.value
    val archive = cur.value.archive
    // EPG times are in seconds and archive times in ms, so start * 1000 is compared with startMs.
    // It is -1 without an archive or without a match.
    val archIdx = if (archive != null) archList.indexOfFirst { it.start * 1000 == archive.startMs } else -1
    // The next broadcast counts only once it has ended. If it ends at 20:15 and it is now 20:10,
    // archNext is null.
    val archNext = archList.getOrNull(archIdx + 1)?.takeIf { archIdx >= 0 && it.end * 1000 <= System.currentTimeMillis() }
    // There is no previous broadcast for the first entry or when nothing matched.
    val archPrev = if (archIdx > 0) archList[archIdx - 1] else null

    // Built on each recomposition and not remembered, so it always holds the current step, archive
    // neighbours and episode index.
    val keyHandler = PlayerKeyHandler(
        player, step, curItem, archNext, archPrev, hasNext, epList, epIdx, hasPrev, seriesItem,
        cur, controls, panel, showChannels, showGuide, lastRepeatT, holdStartT, turbo, lastStepT, scrubTarget,
        scrubStart, scrubStamp, miniBar, miniTick, msg, buffering, digitBuf, focusedCh, playCat, chanCat,
        activeSeg, showNextCard, segVisible, rootFocus, pos, focusSeek, curIdx, zapSrc, ctx, recovery,
        recoveryTask, handler, lastChId, showCats, bannerTick, flash, panelParent,
    )
    // Attached with onPreviewKeyEvent, so it sees each key before any focused panel or list below
    // the root. Back is consumed there, and other keys go on to the children and then to
    // keyHandler on the root.
    val backHandler = PlayerBackKeyHandler(
        interact, curItem, leave, lastBackAt, scrubTarget, panel, panelParent, showGuide, showCats,
        showChannels, controls, showNextCard, nextDismissed, cur, zapSrc, ctx, recovery, recoveryTask, handler,
        lastChId, bannerTick, flash,
    )
    // Zurück-Geste (Telefon) und Zurück ohne Tastenereignis: derselbe Weg wie die Zurück-Taste.
    BackHandler {
        // It is given the same leave as the key handler, so progress is saved on this path too.
        handleBack(curItem, leave, lastBackAt, scrubTarget, panel, panelParent, showGuide, showCats, showChannels, controls,
            showNextCard, nextDismissed, cur, zapSrc, ctx, recovery, recoveryTask, handler, lastChId, bannerTick, flash)
    }
    // Rebuilt only when curIdx or step changes; every other input is a State read at tap time.
    val tapHandler = remember(curIdx, step) {
        PlayerScreenTapHandler(
            player, step, interact, cur, curIdx, zapSrc, ctx, recovery, recoveryTask, handler, lastChId,
            showChannels, showCats, showGuide, controls, bannerTick, scrubTarget, scrubStart, scrubStamp,
            lastStepT, panel, miniBar, miniTick, flash,
        )
    }

    // focusRequester comes before focusable, so rootFocus addresses this focusable node.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent(backHandler)
            .onKeyEvent(keyHandler)
            .focusRequester(rootFocus)
            .focusable(),
    ) {
        // factory runs once and binds the player; update runs again when aspect or the subtitle
        // settings it reads change. In split mode 1 with a second picture the main video takes the
        // left half.
        AndroidView(
            factory = { c -> inflatePlayerView(c).apply { this.player = player; keepScreenOn = true } },
            update = { v -> v.resizeMode = ASPECTS[aspect.intValue].second; applySubLook(v) },
            modifier = (if (second.value != null && DualPrefs.split == 1) Modifier.fillMaxHeight().fillMaxWidth(0.5f).align(Alignment.CenterStart) else Modifier.fillMaxSize())
                .pointerInput(tapHandler, tapHandler),
        )
        // Drawn after the main video, so it lies above it.
        second.value?.let { s2 -> SecondPicture(s2, player, Modifier) }
        if (showClock.value) {
            // clockNow is in ms and hhmm takes seconds, hence the division by 1000.
            Text(hhmm(clockNow.longValue / 1000), color = Color.White, fontSize = 22.sp, raw = true,
                modifier = Modifier.align(Alignment.TopEnd).padding(PT.MarginX, PT.MarginY))
        }
        if (techOn.value) {
            // Player fields are read during composition, so the text refreshes as pos changes
            // every 500 ms. A bitrate of 4_500_000 shows as "4500 kbit/s"; the buffer is
            // bufferedPosition - pos, clamped at 0; the URL loses its query and keeps its last 60
            // characters.
            Text(
                listOfNotNull(
                    info.value, player.videoFormat?.bitrate?.takeIf { it > 0 }?.let { "${it / 1000} kbit/s" },
                    "Puffer ${fmtShort((player.bufferedPosition - pos.longValue).coerceAtLeast(0L))}",
                    "Versuche ${retries.intValue}", cur.value.url.substringBefore('?').takeLast(60),
                ).joinToString("\n"),
                color = Color.White, fontSize = 13.sp, raw = true,
                modifier = Modifier.align(Alignment.BottomStart).padding(PT.MarginX, 120.dp)
                    .background(PT.PanelBg, RoundedCornerShape(10.dp)).padding(12.dp),
            )
        }

        // A message replaces the spinner in the same centre spot.
        if (buffering.value && msg.value == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center).size(56.dp), color = Color.White)
        }
        msg.value?.let { m ->
            Text(
                m, color = Color.White, fontSize = 20.sp,
                modifier = Modifier.align(Alignment.Center).padding(48.dp)
                    .background(PT.PanelBg, RoundedCornerShape(16.dp)).padding(24.dp),
            )
        }
        // Icon and text are each optional, so a flash may show only one of them.
        flash.value?.let { f ->
            Row(
                Modifier.align(Alignment.Center).background(PT.PanelBg, RoundedCornerShape(20.dp)).padding(20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The icon is drawn by PlayerIcon at 40 dp.
                f.icon?.let { PlayerIcon(it, Color.White, size = 40.dp) }
                f.text?.let { Text(it, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, raw = true) }
            }
        }
        // Der rote Punkt, solange der laufende Sender aufgenommen wird.
        if (cur.value.live && Recorder.active.any { it.channel == curItem?.title }) {
            // RecordingBadgeContent(true) returns a composable that is called with the live
            // colour.
            Box(Modifier.align(Alignment.TopCenter).padding(top = PT.MarginY)) { RecordingBadgeContent(true)(PT.live) }
        }
        // Shown top right while digits are being typed; commitDigits ends the entry.
        if (digitBuf.value.isNotEmpty()) {
            Text(
                digitBuf.value, color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Bold, raw = true,
                modifier = Modifier.align(Alignment.TopEnd).padding(PT.MarginX, PT.MarginY),
            )
        }
        notice.value?.let { n ->
            Text(
                n, color = Color.White, fontSize = 16.sp,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = PT.MarginY)
                    .background(PT.PanelBg, RoundedCornerShape(12.dp)).padding(horizontal = 18.dp, vertical = 10.dp),
            )
        }
        // Shown during the 4 s after each channel change, and the whole time the controls are
        // open.
        if (bannerOn.value || controls.value) {
            PlayerBanner(cur.value, curIdx, epg.value, info.value, badges.value, Modifier.align(Alignment.TopStart))
        }
        // Hidden under the control bar, which has its own progress line, and when the duration is
        // unknown. While a scrub is pending it shows the scrub target instead of pos.
        if ((miniBar.value || scrubTarget.longValue >= 0) && !controls.value && dur.longValue > 0) {
            ProgressLine(
                if (scrubTarget.longValue >= 0) scrubTarget.longValue else pos.longValue, dur.longValue,
                Modifier.align(Alignment.BottomCenter),
            )
        }
        // An open panel hides the card; getOrNull shows nothing when there is no next episode.
        if (showNextCard.value && panel.value == Panel.NONE) {
            // A click plays the next episode at once, without waiting for the end.
            epList.getOrNull(epIdx + 1)?.let { nx ->
                Text(
                    "Nächste Folge: S${nx.season} E${nx.num}  ·  OK", color = PT.Ink, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.BottomEnd).padding(PT.MarginX, PT.MarginY)
                        .background(Color.White, RoundedCornerShape(14.dp))
                        .clickable { playEpisode(seriesItem, ctx, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, nx) }
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }
        }
        // The next-episode card uses the same bottom-right spot, so the segment label yields to
        // it.
        activeSeg.value?.takeIf { segVisible.value && panel.value == Panel.NONE && !showNextCard.value }?.let { s ->
            Text(
                s.label, color = PT.Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.BottomEnd).padding(PT.MarginX, PT.MarginY)
                    .background(Color.White, RoundedCornerShape(14.dp)).clickable { skip(s) }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        // Previous and next are only passed as buttons when hasPrev or hasNext holds, so epIdx - 1
        // and epIdx + 1 point inside epList when clicked.
        if (controls.value) {
            // Opening a panel, the channel list or the guide first hides the controls. The bar's
            // panels always get NONE as parent.
            ControlBar(
                cur.value, playing, hasPrev, hasNext, pos.longValue, dur.longValue, focusSeek.value,
                Modifier.align(Alignment.BottomCenter),
                onPlayPause = { togglePlay(player) },
                onPrev = { playEpisode(seriesItem, ctx, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[epIdx - 1]) },
                onNext = { playEpisode(seriesItem, ctx, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, epList[epIdx + 1]) },
                onPanel = { p -> controls.value = false; openPanel(lastPanel, focusSeek, panelParent, panel, p, Panel.NONE) },
                onChannels = { controls.value = false; openChannels(curItem, focusedCh, showCats, playCat, chanCat, showChannels) },
                onGuide = { controls.value = false; showGuide.value = true },
                hasEpisodes = epList.isNotEmpty(),
                hasQuality = cur.value.alts.size > 1 || liveAlts.value.isNotEmpty(), speed = speed.value, controls = controls,
            )
        }

        // One FocusRequester is shared by every panel, and the effect below focuses it.
        val panelFocus = remember { FocusRequester() }
        val subsFocus = remember { FocusRequester() }
        // Clears the parent too, so a later Back does not return to a panel that is already
        // closed.
        val closePanel = { panel.value = Panel.NONE; panelParent.value = Panel.NONE }
        when (panel.value) {
            // onChanged marks the tracks as chosen by the user and bumps tracksVer to recompose
            // the panel. It stores the selected audio and text languages for this title.
            Panel.TRACKS -> TracksPanel(
                player, tracksVer.intValue,
                onChanged = {
                    manualTracks.value = true; tracksVer.intValue++
                    TrackMemory.set(ctx, cur.value.itemId, selectedLangOf(player, C.TRACK_TYPE_AUDIO), selectedLangOf(player, C.TRACK_TYPE_TEXT))
                },
                audioFocus = panelFocus, subsFocus = subsFocus, onClose = closePanel,
                onStyle = { openPanel(lastPanel, focusSeek, panelParent, panel, Panel.SUBSTYLE, Panel.TRACKS) },
                onSearch = if (!cur.value.live && SubSearch.hasKeys()) {
                    { openPanel(lastPanel, focusSeek, panelParent, panel, Panel.SUBSEARCH, Panel.TRACKS) }
                } else null,
            )
            Panel.SUBSEARCH -> {
                val c = cur.value
                // Remembered per PlayReq, so the query is built again after a source change.
                val q = remember(c) { SubSearchLogic.query(c.title, c.tmdbId, c.season, c.episode, AppSettings.subLang, Lang.code()) }
                SubSearchPanel(q, c.itemId, player, panelFocus, "Links schließt das Menü", closePanel) { closePanel(); tracksVer.intValue++ }
            }
            // The panel's parent is set to TRACKS when it is opened from the track panel.
            Panel.SUBSTYLE -> PSimplePanel(480.dp, "Aussehen der Untertitel", "Links schließt das Menü", closePanel) {
                val s = AppSettings
                val rows = listOf(
                    Triple("Größe", SubStyle.SIZES.map { it.first }, s.subSize), Triple("Farbe", SubStyle.COLORS.map { it.first }, s.subColor),
                    Triple("Hintergrund", SubStyle.BGS.map { it.first }, s.subBg), Triple("Rand", SubStyle.EDGES, s.subEdge),
                )
                // The stored value is clamped only for display, so a value out of range still
                // shows a valid name.
                rows.forEachIndexed { i, (label, names, v) ->
                    PPanelRow(label, false, if (i == 0) Modifier.focusRequester(panelFocus) else Modifier, trailing = names[v.coerceIn(0, names.lastIndex)]) {
                        // The click moves one row forward and wraps around: with 4 sizes, value 3
                        // becomes (3 + 1).mod(4) = 0. The other three values are copied unchanged,
                        // and setSub receives all four.
                        val n = IntArray(4) { rows[it].third }.also { it[i] = (v + 1).mod(names.size) }
                        s.setSub(ctx, n[0], n[1], n[2], n[3])
                    }
                }
            }
            Panel.EPISODES -> EpisodesPanel(epList, cur.value.season, cur.value.episode, panelFocus, closePanel) { ep ->
                closePanel()
                // The panel is closed first; playEpisode then switches to the picked episode.
                playEpisode(seriesItem, ctx, player, epList, cur, scrubTarget, msg, buffering, miniBar, miniTick, ep)
            }
            // speed drives the effect that sets playbackParameters.
            Panel.SPEED -> ChoicePanel("Tempo", SPEEDS.map { "${it}×" }, SPEEDS.indexOf(speed.value), panelFocus, closePanel) {
                speed.value = SPEEDS[it]; closePanel()
            }
            Panel.STEP -> ChoicePanel("Sprungweite", STEPS.map { "$it s" }, STEPS.indexOf(stepS.intValue), panelFocus, closePanel) {
                stepS.intValue = STEPS[it]; closePanel()
            }
            // The row index equals the ASPECTS index, so it is stored as it is.
            Panel.ASPECT -> ChoicePanel("Bildformat", ASPECTS.map { it.first }, aspect.intValue, panelFocus, closePanel) {
                aspect.intValue = it; closePanel()
            }
            Panel.QUALITY -> {
                // Request alternatives and live variants are merged, with duplicates removed by
                // URL.
                val opts = (cur.value.alts + liveAlts.value).distinctBy { it.url }
                // Label parts that are null or blank are left out, and an option without any part
                // is shown as "Quelle". If the current URL is not in the list, the index is -1 and
                // ChoicePanel highlights the first row.
                ChoicePanel("Quelle", opts.map { v -> listOfNotNull(v.label.ifBlank { null }, v.quality, v.lang).joinToString(" · ").ifBlank { "Quelle" } },
                    opts.indexOfFirst { it.url == cur.value.url }, panelFocus, closePanel) {
                    closePanel()
                    val v = opts[it]
                    // Picking the current URL does nothing. A new URL keeps the position for VOD
                    // and starts live at 0; the URL effect then loads the source.
                    if (v.url != cur.value.url) cur.value = cur.value.copy(url = v.url, startMs = if (cur.value.live) 0L else player.currentPosition)
                }
            }
            // The highlight always starts on "Aus", whatever timer is set.
            Panel.SLEEP -> ChoicePanel("Schlaf-Timer", SLEEP_MIN.map { if (it == 0) "Aus" else "$it min" }, 0, panelFocus, closePanel) {
                // For example, 60 min gives now + 3_600_000 ms.
                sleepAt.longValue = if (SLEEP_MIN[it] == 0) 0L else System.currentTimeMillis() + SLEEP_MIN[it] * 60_000L; closePanel()
            }
            Panel.CLOCK -> ChoicePanel("Uhr", listOf("Aus", "An"), if (showClock.value) 1 else 0, panelFocus, closePanel) {
                showClock.value = it == 1; closePanel()
            }
            Panel.MENU -> {
                val c = cur.value
                val onOff = { b: Boolean -> if (b) "An" else "Aus" }
                // Built on each composition, so entries appear and disappear with the live state,
                // the episode list and the second picture. The ids are fixed per entry and do not
                // depend on the position.
                val entries = buildList {
                    // Shown for VOD and for archive playback, the cases that have a progress line.
                    if (!c.live || c.archive != null) add(MenuEntry(0, "Sprungweite", "${stepS.intValue} s", true))
                    if ((c.alts + liveAlts.value).size > 1) add(MenuEntry(2, "Quelle", null, true))
                    if (!c.live) add(MenuEntry(3, "Tempo", "${speed.value}×", true))
                    add(MenuEntry(4, "Bildformat", ASPECTS[aspect.intValue].first, true))
                    add(MenuEntry(8, "Schlaf-Timer", if (sleepAt.longValue > 0) hhmm(sleepAt.longValue / 1000) else "Aus", true))
                    add(MenuEntry(10, "Uhr", onOff(showClock.value), true))
                    add(MenuEntry(11, "Technische Infos", onOff(techOn.value), false))
                    if (epList.isNotEmpty()) add(MenuEntry(5, "Nächste Folge automatisch", onOff(AppSettings.autoNext), false))
                    if (!c.live) add(MenuEntry(6, "Endzeit anzeigen", onOff(AppSettings.showEndTime), false))
                    if (epList.isNotEmpty()) add(MenuEntry(13, "Abspann überspringen", onOff(AppSettings.autoSkipOutro), false))
                    if (c.live) {
                        if (lastChId.value != null) add(MenuEntry(9, "Letzter Sender", null, false))
                        // The chevron is shown only while no second picture is open, that is, when
                        // the entry opens the channel pick.
                        add(MenuEntry(20, if (second.value != null) "Zweites Bild schließen" else "Zweites Bild", null, second.value == null))
                        if (second.value != null) {
                            add(MenuEntry(21, "Anordnung", if (DualPrefs.split == 1) "Nebeneinander" else "Bild im Bild", false))
                            add(MenuEntry(22, "Ton vom zweiten Bild", onOff(DualPrefs.audioSecond), false))
                            add(MenuEntry(23, "Bilder tauschen", null, false))
                            // SIZES holds fractions, so 0.3 would show as "30 %".
                            add(MenuEntry(24, "Größe", "${(DualPrefs.SIZES[DualPrefs.size] * 100).toInt()} %", false))
                            add(MenuEntry(25, "Ecke", DualPrefs.CORNER_NAMES[DualPrefs.corner], false))
                        }
                    }
                    // The only entry besides Bildformat, Schlaf-Timer, Uhr and Technische Infos
                    // that is always added, so the list is never empty.
                    add(MenuEntry(7, "In externem Player öffnen", null, false))
                }
                PSimplePanel(480.dp, "Einstellungen", "Links schließt das Menü", closePanel) {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(PT.rowGap)) {
                        // Items are keyed by entry id, so a row keeps its state when entries
                        // before it appear or disappear.
                        items(entries.size, key = lazyKey(PlayerMenuKey({ _, e -> e.id }, entries)), contentType = PlayerMenuContentType(entries)) { i ->
                            val e = entries[i]
                            // A new action per row on each composition; it receives the row index
                            // and every state it may change.
                            val action = PlayerScreenMenuAction(
                                i, e, ctx, curItem, player, menuSel, lastPanel, focusSeek, panelParent, panel, techOn, zapSrc,
                                lastChId, recovery, recoveryTask, handler, cur, showChannels, showCats, showGuide, controls,
                                bannerTick, second, pickSecond, focusedCh, playCat, chanCat, resolvedUrl,
                            )
                            // menuSel is clamped to the list. After closing the second picture
                            // shortens the menu, a menuSel of 12 with 9 entries focuses row 8.
                            PPanelRow(
                                e.label, false,
                                if (i == menuSel.intValue.coerceIn(0, entries.lastIndex)) Modifier.focusRequester(panelFocus) else Modifier,
                                e.trailing, e.chevron, opensMenu = e.chevron, onClick = action,
                            )
                        }
                    }
                }
            }
            else -> {}
        }
        if (panel.value != Panel.NONE) {
            // Keyed on the panel, so each change of panel focuses the new one after 150 ms. Inside
            // the if, the effect leaves composition when the panel closes.
            LaunchedEffect(panel.value) { delay(150); runCatching { panelFocus.requestFocus() } }
        }

        // Remembered per catalog, so the filter runs only when the catalog changes.
        val liveAll = remember(catalog) { catalog.filter { it.kind == Kind.LIVE } }
        if (showChannels.value) {
            // Die Liste zeigt die Kategorie chanCat: die laufende (Zap-Liste), alle Sender, eine
            // eigene Senderliste oder eine andere Gruppe; darüber die zuletzt gesehenen Sender.
            val list = ChannelLists.byKey(chanCat.value)
            // The zap list wins when the shown category is the playing one; "ALL" shows every live
            // channel.
            val shown = when {
                // The current zap list is used as it is, so channel positions match the ones used
                // for zapping.
                chanCat.value == playCat.value -> zapSrc.value
                chanCat.value == "ALL" -> liveAll
                // A channel list is resolved against the live channels by id.
                list != null -> ChannelListLogic.resolve(list, liveAll.associateBy { it.id })
                else -> liveAll.filter { it.group == chanCat.value }
            }
            // Recently watched channels are passed separately from shown.
            ChannelOverlay(
                liveAll, shown, History.ids.recentChannelsRecent(liveAll), cur.value.itemId, chanCat.value, showCats.value,
                onChanCat = { chanCat.value = it; showCats.value = false },
                onShowCats = { showCats.value = it },
                onFocusedCh = { focusedCh.value = it },
                onPick = { ch, inList ->
                    // Auswahl für das zweite Bild (Menü „Zweites Bild“) statt Senderwechsel.
                    if (pickSecond.value) { pickSecond.value = false; showChannels.value = false; second.value = ch }
                    else {
                        // Ein Sender der zuletzt gesehenen spielt mit seiner eigenen Gruppe als Zap-Liste.
                        playCat.value = if (inList === shown) chanCat.value else ch.group
                        // A pick from shown keeps that list as the zap list. A pick from the
                        // recent row uses the channel's own group, matching playCat set just
                        // above.
                        switchTo(ctx, recovery, recoveryTask, handler, cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, ch,
                            if (inList === shown) inList else liveAll.filter { it.group == ch.group })
                    }
                },
                onClose = { showChannels.value = false },
            )
        }
        // Schließt sich die Senderliste ohne Wahl, endet auch die Auswahl für das zweite Bild.
        LaunchedEffect(showChannels.value) { if (!showChannels.value) pickSecond.value = false }
        // The guide needs the current item, so it stays closed when curItem is null.
        if (showGuide.value && curItem != null) {
            GuideOverlay(
                liveAll, zapSrc.value, playCat.value, cur.value.itemId,
                onClose = { showGuide.value = false },
                onPick = { ch, inList ->
                    // Die laufende Sendung des Archiv-Senders: zurück in die Live-Sendung.
                    if (ch.id == cur.value.itemId && cur.value.archive != null) {
                        // Picking the running channel during archive playback returns to its live
                        // stream instead of switching channels.
                        backToLive(ch, zapSrc, ctx, recovery, recoveryTask, handler, cur, lastChId, showChannels, showCats, showGuide, controls, bannerTick, flash)
                    } else {
                        // A pick from a list other than the zap list moves playCat to the
                        // channel's group.
                        if (inList !== zapSrc.value) playCat.value = ch.group
                        switchTo(ctx, recovery, recoveryTask, handler, cur, lastChId, zapSrc, showChannels, showCats, showGuide, controls, bannerTick, ch, inList)
                    }
                },
                onArchive = { ch, start ->
                    EpgFull.peek(ch)?.firstOrNull { it.start == start }?.let { e ->
                        playArchive(flash, cur, lastChId, scrubTarget, showGuide, showChannels, showCats, panel, panelParent, controls, ch, e)
                    }
                },
            )
        }
    }
}

/**
 * null when tracks of this type are disabled or none is selected. Otherwise it takes the first
 * selected track of the first selected group of this type: its language, or its format id when it
 * has no language.
 */
private fun selectedLangOf(player: ExoPlayer, type: Int): String? {
    // Checked first, so a disabled subtitle type is stored as null and not as the last selected
    // language.
    if (type in player.trackSelectionParameters.disabledTrackTypes) return null
    return player.currentTracks.groups.firstOrNull { it.type == type && it.isSelected }?.let { g ->
        (0 until g.length).firstOrNull { g.isTrackSelected(it) }?.let { g.getTrackFormat(it).language ?: g.getTrackFormat(it).id }
    }
}

/**
 * Equal to the menu label for skipping credits; the segment effect compares Seg.label with it to
 * choose the outro setting.
 */
private const val CREDITS = "Abspann überspringen"

/** Größe, Farbe, Hintergrund und Rand der Untertitel aus AppSettings (SubStyle) auf die Videoansicht. */
private fun applySubLook(v: PlayerView) {
    // Index 0, 1 and 2 of AppSettings.subEdge mean none, drop shadow and outline.
    val edge = listOf(CaptionStyleCompat.EDGE_TYPE_NONE, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, CaptionStyleCompat.EDGE_TYPE_OUTLINE)
    v.subtitleView?.apply {
        // Every index is clamped to its list, so a stored value out of range falls back to the
        // nearest entry. The window colour 0 is fully transparent, and the edge colour is black.
        setStyle(CaptionStyleCompat(SubStyle.COLORS[AppSettings.subColor.coerceIn(0, SubStyle.COLORS.lastIndex)].second.toInt(),
            SubStyle.BGS[AppSettings.subBg.coerceIn(0, SubStyle.BGS.lastIndex)].second.toInt(), 0,
            edge[AppSettings.subEdge.coerceIn(0, edge.lastIndex)], android.graphics.Color.BLACK, null))
        // The chosen size factor scales SubtitleView's default fraction of the view height.
        setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * SubStyle.SIZES[AppSettings.subSize.coerceIn(0, SubStyle.SIZES.lastIndex)].second)
    }
}

/** Titelzeile: Sendernummer, Titel, laufende Sendung, Bildinfo. */
@Composable
private fun PlayerBanner(c: PlayReq, idx: Int, epg: List<EpgEntry>, info: String?, badges: List<String>, modifier: Modifier) {
    // Read during composition, so the banner clock advances only when the banner recomposes.
    val now = System.currentTimeMillis()
    // Only a live stream outside the archive shows its running broadcast.
    val running = if (c.live && c.archive == null) Epg.current(epg) else null
    Column(
        modifier.padding(PT.MarginX, PT.MarginY).background(PT.ScrimTop, RoundedCornerShape(16.dp)).padding(18.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The channel number is 1-based: curIdx 0 shows "1". It is hidden when the channel is
            // not in the zap list.
            if (c.live && idx >= 0) Text("${idx + 1}", color = PT.gold, fontSize = 22.sp, fontWeight = FontWeight.Bold, raw = true)
            Text(c.title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1, raw = true)
            if (c.live && c.archive == null) Text("LIVE", color = PT.live, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(hhmm(now / 1000), color = PT.t2, fontSize = 16.sp, raw = true)
        }
        // EPG times are seconds and go straight to hhmm.
        running?.let { Text("${hhmm(it.start)}–${hhmm(it.end)}  ${it.title}", color = PT.t2, fontSize = 16.sp, maxLines = 1, raw = true) }
        // Archive times are ms, so they are divided by 1000.
        c.archive?.let { Text("Archiv ${hhmm(it.startMs / 1000)}–${hhmm(it.endMs / 1000)}", color = PT.t2, fontSize = 16.sp, raw = true) }
        // Blank badges are dropped, so the line is empty and hidden when there is no info and no
        // badges.
        val line = listOfNotNull(info, badges.joinToString(" ").ifBlank { null }).joinToString("  ")
        if (line.isNotBlank()) Text(line, color = PT.t2, fontSize = 13.sp, raw = true)
    }
}

/**
 * Both call sites check d > 0, so the division gives a number.
 */
@Composable
private fun ProgressLine(p: Long, d: Long, modifier: Modifier) {
    Column(modifier.fillMaxWidth().padding(horizontal = PT.MarginX, vertical = PT.MarginY)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(fmtShort(p), color = Color.White, fontSize = 14.sp, raw = true)
            Text(fmtShort(d), color = Color.White, fontSize = 14.sp, raw = true)
        }
        Box(Modifier.fillMaxWidth().height(4.dp).background(PT.Track, RoundedCornerShape(2.dp))) {
            // The fill is clamped to 0..1: p 600_000 of d 2_400_000 fills 0.25.
            Box(Modifier.fillMaxWidth((p.toFloat() / d).coerceIn(0f, 1f)).height(4.dp).background(PT.gold, RoundedCornerShape(2.dp)))
        }
    }
}

/**
 * The default draw is the icon's barIcon piece; play and pause pass their own draw.
 */
@Composable
private fun CtlButton(icon: PIcon, primary: Boolean = false, focus: FocusRequester? = null, draw: @Composable (Color) -> Unit = barIcon(icon), onClick: () -> Unit) {
    // Local focus state inverts the colours: a white circle and dark symbol while focused.
    var focused by remember { mutableStateOf(false) }
    Column(
        Modifier
            .then(if (focus != null) Modifier.focusRequester(focus) else Modifier)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(if (primary) PT.BtnPrimary else PT.BtnSize).background(if (focused) Color.White else PT.BtnBg, CircleShape),
            contentAlignment = Alignment.Center) { draw(if (focused) PT.Ink else Color.White) }
        // word gives the button its text label.
        Text(icon.word, color = if (focused) Color.White else PT.t2, fontSize = 12.sp, maxLines = 1)
    }
}

/** Bedienleiste: Fortschritt (nicht live), Wiedergabe, Folgen, Spuren, Tempo, Bildformat, Quelle. */
@Composable
private fun ControlBar(
    c: PlayReq, playing: MutableState<Boolean>, hasPrev: Boolean, hasNext: Boolean, p: Long, d: Long, focusSeek: Boolean,
    modifier: Modifier, onPlayPause: () -> Unit, onPrev: () -> Unit, onNext: () -> Unit,
    onPanel: (Panel) -> Unit, onChannels: () -> Unit, onGuide: () -> Unit, hasEpisodes: Boolean, hasQuality: Boolean, speed: Float = 1f,
    controls: MutableState<Boolean>,
) {
    // The play button's requester, used to focus the bar when it opens.
    val first = remember { FocusRequester() }
    Column(modifier.fillMaxWidth().background(PT.ScrimBottom).padding(horizontal = PT.MarginX, vertical = PT.MarginY)) {
        // Progress and end time are shown for VOD and archive playback only.
        if (!c.live || c.archive != null) {
            if (d > 0) ProgressLine(p, d, Modifier)
            if (AppSettings.showEndTime && d > 0) {
                // endClockSec gets the remaining ms and the speed, so at 2× the end time comes
                // earlier.
                Text("Ende ${hhmm(endClockSec(System.currentTimeMillis(), d - p, speed))}", color = PT.t2, fontSize = 14.sp, raw = true)
            }
        }
        // Unten blendet die Leiste aus.
        Row(Modifier.onKeyEvent(PlayerKeyDownHandler(controls)), horizontalArrangement = Arrangement.spacedBy(PT.BtnGap), verticalAlignment = Alignment.CenterVertically) {
            // Episode buttons exist only when there is an episode to jump to, so their clicks stay
            // inside epList.
            if (hasPrev) CtlButton(PIcon.PrevEp, onClick = onPrev)
            CtlButton(PIcon.Play, primary = true, focus = first, draw = { c -> PlayPauseIconContent(playing)(c) }, onClick = onPlayPause)
            if (hasNext) CtlButton(PIcon.NextEp, onClick = onNext)
            // Channel list and guide are offered only for live playback, including archive
            // playback of a live channel.
            if (c.live) {
                CtlButton(PIcon.Channels, onClick = onChannels)
                CtlButton(PIcon.Guide, onClick = onGuide)
            }
            CtlButton(PIcon.AudioSubs) { onPanel(Panel.TRACKS) }
            if (hasEpisodes) CtlButton(PIcon.Episodes) { onPanel(Panel.EPISODES) }
            // Speed is left out for live, where the menu has no tempo entry either.
            if (!c.live) CtlButton(PIcon.Speed) { onPanel(Panel.SPEED) }
            CtlButton(PIcon.Aspect) { onPanel(Panel.ASPECT) }
            CtlButton(PIcon.Settings) { onPanel(Panel.MENU) }
        }
    }
    // Focuses play 100 ms after the bar appears, and again each time focusSeek changes.
    LaunchedEffect(focusSeek) { delay(100); runCatching { first.requestFocus() } }
}

@Composable
private fun BoxScope.ChoicePanel(title: String, options: List<String>, selected: Int, focus: FocusRequester, onClose: () -> Unit, onPick: (Int) -> Unit) {
    PSimplePanel(420.dp, title, "Links schließt das Menü", onClose) {
        // Clamping -1 to 0 covers an indexOf or indexOfFirst that found nothing.
        PChoiceList(options, selected.coerceAtLeast(0), focus, onPick)
    }
}

/** Zweites Bild (Dual Screen): ein eigener Player für den zweiten Sender, klein in einer Ecke oder
 *  als rechte Hälfte; der Ton kommt je nach DualPrefs.audioSecond von einem der beiden Bilder. */
@Composable
private fun BoxScope.SecondPicture(ch: Item, main: ExoPlayer, modifier: Modifier) {
    val ctx = LocalContext.current
    // A new player for each channel URL; the old one is released by the effect below.
    val p2 = remember(ch.url) {
        createIptvPlayer(ctx).apply { setMediaItem(MediaItem.fromUri(ch.url)); prepare(); playWhenReady = true }
    }
    // Keyed on p2, so both a channel change and closing the picture release the player that was
    // showing.
    DisposableEffect(p2) { onDispose { p2.release() } }
    LaunchedEffect(p2, DualPrefs.audioSecond) {
        // Exactly one of the two players is audible, as chosen by audioSecond.
        p2.volume = if (DualPrefs.audioSecond) 1f else 0f
        main.volume = if (DualPrefs.audioSecond) 0f else 1f
    }
    // Corners 1 to 3 map to bottom right, bottom left and top left; every other value means top
    // right.
    val align = when (DualPrefs.corner) { 1 -> Alignment.BottomEnd; 2 -> Alignment.BottomStart; 3 -> Alignment.TopStart; else -> Alignment.TopEnd }
    // Split mode takes the right half, next to the main video's left half; otherwise the picture
    // is a 16:9 inset whose width is SIZES[size] of the screen.
    val m = if (DualPrefs.split == 1) modifier.fillMaxHeight().fillMaxWidth(0.5f).align(Alignment.CenterEnd)
        else modifier.align(align).padding(24.dp).fillMaxWidth(DualPrefs.SIZES[DualPrefs.size]).aspectRatio(16f / 9f)
    // Uses the same inflater as the main video, with its own player bound.
    AndroidView(factory = { c -> inflatePlayerView(c).apply { player = p2 } }, modifier = m.background(Color.Black))
}

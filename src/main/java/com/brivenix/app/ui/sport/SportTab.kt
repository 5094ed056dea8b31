/*
 * Builds the sports tab, which combines sports channels, running and upcoming broadcasts from the
 * TV guide, and live scoreboard games in one screen. Background coroutines supply the data:
 * broadcast slots are recomputed every minute, the day's games reload in a loop, the favourite
 * week calendar loads day by day, and games are matched to channels off the main thread. Two state
 * values, day and sport, drive the filtering. Per-item category lists are kept index-aligned with
 * their source lists, so each filter is a lookup by index. The left list picks a category, and the
 * right list shows the matching rows in a fixed order.
 */
package com.brivenix.app.ui.sport

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.brivenix.app.General
import com.brivenix.app.data.PT
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportFix
import com.brivenix.app.data.SportLeagues
import com.brivenix.app.data.SportTable
import com.brivenix.app.data.Xmltv
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.EmptyState
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.trackFocus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable fun SportTab(live: List<Item>, onPlay: (Item, List<Item>) -> Unit) {
    SideEffect { General.activityReset(); selectSportTab() }
    val ctx = LocalContext.current
    SportFavs.init(ctx); SportLeagues.init(ctx)
    val channels = remember(live) { live.filter { SportLogic.isSportChannel(it) } }
    // Minuten-Tick für die „jetzt läuft"-Zeile.
    var tick by remember { mutableLongStateOf(0L) }
    // Runs for the life of the composition and bumps tick once a minute; tick is a key for the
    // slot computation and for nowSec.
    LaunchedEffect(Unit) { while (true) { delay(60_000); tick++ } }
    // Slot-Berechnung abseits des Main-Threads; null, solange noch nichts berechnet ist.
    val slotsState = produceState<Pair<List<SportLogic.Slot>, List<SportLogic.Slot>>?>(null,
        live, tick, Xmltv.channelCount) { value = withContext(Dispatchers.Default) { sportSlots(live) } }
    val slots by slotsState
    // Both lists stay empty until the first computation finishes; slots itself stays null, which
    // the loading row and the empty screen check.
    val allNow = slots?.first ?: emptyList()
    val allSoon = slots?.second ?: emptyList()
    val dayState = remember { mutableIntStateOf(0) }
    var day by dayState        // 0 = Heute
    val sportState = remember { mutableIntStateOf(-1) }
    var sport by sportState     // -1 = alle · -2 = Favoriten des Tages · -3 = Meine Spiele (Woche) · i = Kategorie i
    val zone = General.zone()

    // Taken only when tick or slots change, so the upcoming window moves once a minute rather than
    // on every recomposition.
    val nowSec = remember(tick, slots) { System.currentTimeMillis() / 1000L }
    val gamesState = remember { mutableStateOf<List<SportData.Game>>(emptyList()) }
    var games by gamesState
    val gamesLoadedState = remember { mutableStateOf(false) }
    var gamesLoaded by gamesLoadedState
    val gamesOkState = remember { mutableStateOf(true) }
    var gamesOk by gamesOkState
    // The effect restarts, cancelling the reload loop, when live scores are toggled, the day
    // changes or the number of disabled leagues changes.
    LaunchedEffect(General.sportLive, day, SportLeagues.off.size) {
        // Live-Scores AUS → kein Scoreboard laden und keine bereits geladenen Werte anzeigen.
        if (!General.sportLive) {
            games = emptyList()
            gamesLoaded = false
            return@LaunchedEffect
        }
        // This is reset only once per restart, so later reloads swap the list without bringing
        // back the loading row.
        gamesLoaded = false
        while (true) {
            val ymd = SportData.ymd(day, zone)
            val res = coroutineScope { fetchSportGames(ymd) }
            // The nested result is merged into one list ordered by start time.
            games = res.flatten().sortedWith(GameStartOrderA<SportData.Game>())
            gamesOk = SportData.lastOk
            gamesLoaded = true
            // Intervall an den Spielstatus binden: läuft was Live → 45 s; sonst 180 s.
            delay(if (games.any { it.state == 1 }) 45_000L else 180_000L)
        }
    }
    // Meine Spiele = Favoriten-Spiele aller 7 Tage ab heute, getrennt von der Tagesliste.
    val calendarState = remember { mutableStateOf<List<SportData.Game>>(emptyList()) }
    var calendar by calendarState
    val calLoadedState = remember { mutableStateOf(false) }
    var calLoaded by calLoadedState
    // The first key is a Boolean, so moving between the other categories does not restart this
    // effect. Leaving the view keeps the last calendar, so its count stays in the left list.
    LaunchedEffect(sport == -3, General.sportLive, SportLeagues.off.size, SportFavs.keys.size) {
        if (sport != -3 || !General.sportLive) return@LaunchedEffect
        calLoaded = false
        val week = ArrayList<SportData.Game>()
        // Jeden Tag einzeln in den State spülen, damit die Liste nicht bis zum 7. Tag leer bleibt.
        for (off in 0 until 7) {
            val ymd = SportData.ymd(off, zone)
            val res = loadGames(ymd)
            week.addAll(res.flatten().filter { SportFavs.isFavGame(it) })
            // Deduplication uses the same id|league key as the match map. A game returned by two
            // day fetches is kept once.
            calendar = week.distinctBy { "${it.id}|${it.league}" }.sortedWith(GameStartOrderB<SportData.Game>())
        }
        calLoaded = true
    }

    // Kategorie je Zeile einmal berechnen, nicht bei jedem Filterdurchlauf.
    val gameCats = remember(games) { games.map { SportLogic.catIndex(it.catName) } }
    // Each entry is classified from the programme title plus the channel name and group; the list
    // is index-aligned with allNow.
    val nowCats = remember(allNow) { allNow.map { SportLogic.categoryOf(it.prog.title, it.ch.title + " " + it.ch.group) } }
    val soonCats = remember(allSoon) { allSoon.map { SportLogic.categoryOf(it.prog.title, it.ch.title + " " + it.ch.group) } }
    // Heute: Start in der nächsten Stunde; Morgen: eigenes Fenster; ab Übermorgen keine Sendungen.
    val window = if (day == 0) 1 else 2
    val soonIdx = remember(allSoon, day, nowSec) {
        // Tomorrow passes window 2 to startsIn; any later day gets no broadcast rows.
        if (day in 0..1) allSoon.indices.filter { SportLogic.startsIn(window, allSoon[it].prog.start, nowSec, zone) }
        else emptyList()
    }
    // Running broadcasts only count and show for today.
    val showNow = day == 0
    // The array has one slot more than CATS, so an index equal to CATS.size also fits.
    val counts = IntArray(SportLogic.CATS.size + 1)
    if (showNow) nowCats.forEach { counts[it]++ }
    soonIdx.forEach { counts[soonCats[it]]++ }
    gameCats.forEach { if (it >= 0) counts[it]++ }
    // Reiter: nur Kategorien mit Treffern (die aktive bleibt stehen), absteigend nach Anzahl.
    val shownCats = counts.indices.filter { counts[it] > 0 || it == sport }.sortedByDescending { counts[it] }

    // nowCats[i] belongs to allNow[i], so filtering by index needs no second classification.
    val nowShown = if (!showNow) emptyList() else allNow.filterIndexed { i, _ -> sport == -1 || nowCats[i] == sport }
    val soonShown = soonIdx.filter { sport == -1 || soonCats[it] == sport }.map { allSoon[it] }
    // For -3 no game category matches, so this list is empty; that branch renders the calendar
    // instead.
    val gamesShown = if (sport == -2) games.filter { SportFavs.isFavGame(it) }
        else games.filterIndexed { i, _ -> sport == -1 || gameCats[i] == sport }
    val chanCats = remember(channels) { channels.map { SportLogic.categoryOf("", it.title + " " + it.group) } }
    // Any value other than -1 keeps only the channels whose category equals it.
    val chansShown = if (sport == -1) channels else channels.filterIndexed { i, _ -> chanCats[i] == sport }

    SportFix.init(ctx)
    var gameInfo by remember { mutableStateOf<SportData.Game?>(null) }
    val tableState = remember { mutableStateOf<SportData.League?>(null) }
    var table    by tableState
    // The table dialog is open while table is non-null; a game row's onTable sets it, and
    // dismissing clears it.
    table?.let { tbl -> SportTableDialog(tbl, { clearLeague(tableState) }) }
    // The fix dialog is open while a game waits for its channel; a long press or a click on a game
    // without a channel sets it, and choosing a channel or dismissing clears it.
    val fixGameState = remember { mutableStateOf<SportData.Game?>(null) }
    fixGameState.value?.let { g ->
        Dialog(onDismissRequest = { dismissFix(fixGameState) }) { FixDialogBody(g, channels, live, ctx, fixGameState) }
    }

    // The map is copied into a new one, and keys are compared by equality, so matching reruns only
    // when the fix contents differ.
    val fixes = SportFix.map.toMap()
    // The result is keyed by "id|league", which the game rows use for lookup.
    val matchedState = produceState<Map<String, List<Item>>>(emptyMap(), games, allNow, allSoon, channels, live, fixes) {
        value = withContext(Dispatchers.Default) { sportMatch(allNow, allSoon, live, channels, mutableStateOf(games), fixes) }
    }
    // The match page finds a game's channels in the same map as the list, and watching plays the
    // first of them as a click on the game does.
    gameInfo?.let { g ->
        SportGameSheet(g, { gm -> matchedState.value["${gm.id}|${gm.league}"].orEmpty() }, { gm -> gameInfo = null; fixGameState.value = gm },
            onClose = { gameInfo = null }) { gm ->
            gameInfo = null
            SportTabPlayFirst(matchedState.value["${gm.id}|${gm.league}"].orEmpty(), ctx, gm, onPlay, channels, fixGameState)()
        }
    }

    val empty = nowShown.isEmpty() && soonShown.isEmpty() && chansShown.isEmpty() && gamesShown.isEmpty()
    val hasAny = channels.isNotEmpty() || allNow.isNotEmpty() || allSoon.isNotEmpty() || games.isNotEmpty()
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        // The full-screen hint waits until slots exist and games are loaded, or live scores are
        // off, so it does not flash during loading.
        if (!hasAny && slots != null && (gamesLoaded || !General.sportLive)) {
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
                EmptyState(AIcon.Live, "Keine Sportsender gefunden",
                    "Sportsender werden an Kategorie und Namen erkannt (z. B. „Sport“, „DAZN“, „Eurosport“). Sport-Sendungen erscheinen, sobald der TV-Guide geladen ist.")
                Spacer(Modifier.height(dpx(16)))
                // The toggle is here too, so live scores can be switched even when no channels are
                // found.
                FilterPill(if (General.sportLive) "Live-Ergebnisse: An" else "Live-Ergebnisse: Aus", false,
                    Modifier.focusRequester(ContentFocus.req)) { General.toggleSportLive(ctx) }
            }
        } else Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // ── Links: Kategorie-Liste ────────────────────────────────
        LazyColumn(modifier = Modifier.width(dpx(270)).fillMaxHeight(),
            contentPadding = PaddingValues(start = dpx(30), end = dpx(10), top = dpx(30), bottom = dpx(40)),
            verticalArrangement = Arrangement.spacedBy(dpx(8))) {
            // "All" shows the sum of the category counts; games with a negative category are not
            // included.
            item(content = SportTabSingletons.sportTitle)
            item { SportCatRow(-1, counts.sum(), sportState) }
            item { SportCatRow(-3, calendar.size, sportState) }
            item { SportCatRow(-2, games.count { SportFavs.isFavGame(it) }, sportState) }
            val catKey = HubRowKey({ _, k -> "c$k" }, shownCats)
            items(shownCats.size, key = { catKey(it) ?: it }, contentType = HubRowType(shownCats)) { i ->
                SportCatRow(shownCats[i], counts[shownCats[i]], sportState)
            }
        }

        // ── Rechts: Eintragsliste ────────────────────────────────────────────
        LazyColumn(modifier = Modifier.weight(1f).fillMaxHeight().padding(end = dpx(40)),
            contentPadding = PaddingValues(top = dpx(30), bottom = dpx(60)),
            verticalArrangement = Arrangement.spacedBy(dpx(24))) {
            // Filter bar: the days, a divider, the score alerts, their delay and the live scores.
            item(key = "filters") {
                LazyRow(contentPadding = PaddingValues(dpx(4), dpx(4)), horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
                    item(key = "dm1") { YesterdayFilterItem(dayState) }
                    item(key = "d0") { TodayFilterItem(dayState) }
                    item(key = "d1") { TomorrowFilterItem(dayState) }
                    items(5, key = ::dayFilterKey) { DayFilterItem(zone, dayState, it) }
                    item(key = "sep", content = SportTabSingletons.overlayBar)
                    item(key = "alert") { AlertsToggleItem(ctx) }
                    item(key = "adelay") { DelayItem(ctx) }
                    item(key = "live") { LiveToggleItem(ctx) }
                }
            }
            item(key = "status") { ResultsStatusItem(channels, slotsState, gamesLoadedState, gamesOkState, gamesState) }
            if (Xmltv.channelCount == 0 && slots != null) item(key = "noepg", content = SportTabSingletons.guideLoadingText)
            // The favourites' settings: the mini scoreboard and the leagues asked.
            if (sport == -2) {
                item(key = "minicfg") { SportMiniSection(ctx) }
                item(key = "leaguecfg") { leagueFilters(ctx) }
            }
            if (sport == -3) item(key = "calhead") { calendarStatus(calLoadedState, calendarState) }
            if (sport == -2) item(key = "favmgr") { teamFavoriteChips(gamesState, ctx) }
            // A loading row appears while slots are still being computed or, with live scores on,
            // the first game load is pending.
            if (slots == null || (General.sportLive && !gamesLoaded)) item(content = SportHubSingletons.loadingGames1)
            if (sport == -3) {
                // Calendar rows already fetched show under this loading row, because each day is
                // flushed as it arrives.
                if (!calLoaded) item(content = SportHubSingletons.loadingGames2)
                gameItems(calendar, ctx, onPlay, channels, matchedState, fixGameState, { gameInfo = it }, { table = it })
            } else {
                gameItems(gamesShown, ctx, onPlay, channels, matchedState, fixGameState, { gameInfo = it }, { table = it })
                // Row order is games first, then running broadcasts, upcoming broadcasts and plain
                // channels; every play action passes the full channel list with the item.
                if (nowShown.isNotEmpty()) item(key = "now") { liveSection(nowShown, onPlay, channels) }
                if (soonShown.isNotEmpty()) item(key = "soon") { daySection(soonShown, onPlay, channels, dayState) }
                items(chansShown.size, key = ChannelItemKey({ i, c -> "${(c as Item).id}#$i" }, chansShown),
                    contentType = ChannelItemType(chansShown)) { ChannelItemContent(chansShown, onPlay, channels)(this, it) }
                // The empty hint waits for slots, so it never shows before the guide data has been
                // processed.
                if (empty && slots != null) sportEmptyItem(sportState, dayState)
            }
        }
        }
    }
}

/*
 * Builds the pills and status line of the sport tab's filter bar. The day pills share one
 * MutableIntState holding a day offset: -1 for yesterday, 0 for today, 1 for tomorrow and index +
 * 2 for dated pills. A pill is selected when the state equals its own offset, and a click writes
 * that offset. The settings pills read flags from SportAlerts and General and pass clicks back to
 * their setters with the context. The status text is chosen from the slots, live-loaded and
 * live-reachable states and the game list.
 */

/**
 * Writes the yesterday offset. Only YesterdayFilterItem calls it.
 */
private fun selectYesterday(selectedDay: androidx.compose.runtime.MutableIntState) {
    selectedDay.intValue = -1
}

@Composable
private fun YesterdayFilterItem(selectedDay: androidx.compose.runtime.MutableIntState) {
    // The click lambda is remembered without keys, so it keeps the first selectedDay it saw across
    // recompositions.
    FilterPill("Gestern", selectedDay.intValue == -1, onClick = androidx.compose.runtime.remember {
        { selectYesterday(selectedDay) } })
}

@Composable
private fun TodayFilterItem(selectedDay: androidx.compose.runtime.MutableIntState) {
    FilterPill("Heute", selectedDay.intValue == 0, onClick = androidx.compose.runtime.remember {
        { selectedDay.intValue = 0 } })
}

@Composable
private fun TomorrowFilterItem(selectedDay: androidx.compose.runtime.MutableIntState) {
    FilterPill("Morgen", selectedDay.intValue == 1, onClick = androidx.compose.runtime.remember {
        { selectedDay.intValue = 1 } })
}

/**
 * Gives each dated pill its own string key, for example index 3 gives "dx3".
 */
private fun dayFilterKey(index: Int): Any = "dx$index"

// Items start after "Gestern", "Heute" and "Morgen", so the first one is two days ahead.
@Composable
private fun DayFilterItem(zone: TimeZone, selectedDay: androidx.compose.runtime.MutableIntState, index: Int) {
    // Worked example: index 0 gives offset 2, and the label shows the current time plus 2 ×
    // 86,400,000 ms (two days ahead).
    val dayOffset = index + 2
    // The day name comes from the first configured locale, and the date is taken in the given zone
    // rather than the device default.
    val label = SimpleDateFormat("EEE d.M.", LocalConfiguration.current.locales[0]).apply {
        timeZone = zone
    }.format(Date(System.currentTimeMillis() + dayOffset * 86_400_000L))
    // The lambda is keyed on dayOffset, so a pill reused for another index stores that index's own
    // offset.
    FilterPill(label, selectedDay.intValue == dayOffset, compact = true, onClick = androidx.compose.runtime.remember(dayOffset) {
        { selectedDay.intValue = dayOffset } })
}

@Composable
private fun AlertsToggleItem(context: Context) {
    // init runs on every composition and always before enabled is read for the label.
    SportAlerts.init(context)
    val alertsLabel = if (SportAlerts.enabled) "Hinweise: An" else "Hinweise: Aus"
    // Action pills pass false as the selected flag, so they are never drawn as selected.
    FilterPill(alertsLabel, false, onClick = androidx.compose.runtime.remember(context) {
        { SportAlerts.setEnabled(context, !SportAlerts.enabled) } })
}

@Composable
private fun DelayItem(context: Context) {
    // Only this label goes through Lang.tr. The other labels here are fixed German strings.
    FilterPill(Lang.tr("Verzögerung") + ": ${SportAlerts.delaySec} s", false, onClick = androidx.compose.runtime.remember(context) {
        { SportAlerts.cycleDelay(context) } })
}

@Composable
private fun LiveToggleItem(context: Context) {
    val liveLabel = if (General.sportLive) "Live-Ergebnisse: An" else "Live-Ergebnisse: Aus"
    FilterPill(liveLabel, false, onClick = androidx.compose.runtime.remember(context) {
        { General.setSportLive(context, !General.sportLive) } })
}

@Composable
private fun ResultsStatusItem(list: List<*>, slotsState: androidx.compose.runtime.State<Pair<List<SportLogic.Slot>, List<SportLogic.Slot>>?>, liveLoadedState: androidx.compose.runtime.MutableState<Boolean>, liveReachableState: androidx.compose.runtime.MutableState<Boolean>, gamesState: androidx.compose.runtime.MutableState<List<SportData.Game>>) {
    // The branches are checked in order. If games exist while the source is unreachable, the text
    // still falls through to the ESPN line. The list is used only for its size.
    Text(
        when {
            slotsState.value == null -> "Lade …"
            General.sportLive && !resultsLoaded(liveLoadedState) ->
                "Ergebnisse werden geladen …"
            General.sportLive && !resultsReachable(liveReachableState) && gamesState.value.isEmpty() ->
                "Ergebnisse gerade nicht erreichbar – es werden nur Playlist und TV-Guide gezeigt."
            General.sportLive ->
                "Ergebnisse: ESPN (inoffizielle Quelle) · ${list.size} Sportsender"
            else -> "${list.size} Sportsender · Ergebnisse sind aus"
        },
        Modifier.padding(horizontal = dpx(4)), muted, spx(15)
    )
}

/**
 * Reading value during composition makes the status text follow changes to this state.
 */
private fun resultsLoaded(liveLoadedState: androidx.compose.runtime.MutableState<Boolean>): Boolean = liveLoadedState.value

private fun resultsReachable(liveReachableState: androidx.compose.runtime.MutableState<Boolean>): Boolean = liveReachableState.value

/*
 * Renders the mini-scoreboard settings. Each pill reads one current setting from SportAlerts for
 * its label and writes the changed value back through SportAlerts.setMini with ctx. Preview mode
 * stays on only while this block is composed.
 */

// Mini-scoreboard settings.
@Composable
private fun SportMiniSection(ctx: android.content.Context) {
    // Runs on every recomposition, before any SportAlerts field below is read.
    SportAlerts.init(ctx)
    // Show the mini window as a preview while these settings are on screen.
    DisposableEffect(Unit) {
        SportAlerts.setPreview(true)
        // The Unit key runs the effect once per entry into composition, and disposal switches
        // preview back off when the section leaves.
        PreviewDisposer()
    }
    Column(verticalArrangement = Arrangement.spacedBy(dpx(10))) {
        Text("Mini-Spielstand", color = Color.White, fontSize = spx(22), fontWeight = FontWeight.Bold)
        Text(
            "Ein kleines Fenster in der Ecke zeigt den Stand, solange eines deiner Teams spielt – " +
                "auch beim Film oder auf einem anderen Sender.",
            color = muted, fontSize = spx(15)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
            // This is the only pill whose selected state follows a setting; the others always pass
            // false.
            FilterPill(
                if (SportAlerts.miniOn) "Fenster: An" else "Fenster: Aus",
                SportAlerts.miniOn, onClick = { SportAlerts.setMini(ctx, enabled = !SportAlerts.miniOn) }
            )
            // Cycles through positions 0 to 3 and wraps, so 3 gives (3+1)%4 = 0; POS_NAMES must
            // hold at least four entries for the label lookup.
            FilterPill(
                Lang.tr("Position") + ": " + Lang.tr(SportAlerts.POS_NAMES[SportAlerts.miniPos]),
                false, onClick = {
                    SportAlerts.setMini(ctx, pos = (SportAlerts.miniPos + 1) % 4)
                }
            )
            // Cycles through sizes 0 to 2, so 2 gives (2+1)%3 = 0, indexing SIZE_NAMES.
            FilterPill(
                Lang.tr("Größe") + ": " + Lang.tr(SportAlerts.SIZE_NAMES[SportAlerts.miniSize]),
                false, onClick = {
                    SportAlerts.setMini(ctx, size = (SportAlerts.miniSize + 1) % 3)
                }
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
            // Each toggle passes only its own changed setting to setMini, by name.
            FilterPill(
                if (SportAlerts.miniNames) "Logos und Namen" else "Nur Logos",
                false, onClick = {
                    SportAlerts.setMini(ctx, names = !SportAlerts.miniNames)
                }
            )
            FilterPill(
                if (SportAlerts.miniTime) "Spielzeit: An" else "Spielzeit: Aus",
                false, onClick = {
                    SportAlerts.setMini(ctx, time = !SportAlerts.miniTime)
                }
            )
        }
    }
}

/*
 * Lazy-list items for a sport tab: a grid of league filter pills, one status line for the team
 * calendar, and a titled horizontal row of game cards. leagueFilters reads each league's on/off
 * flag from SportLeagues and flips it on tap. calendarStatus picks its message from the
 * live-results flag, the favourite team keys and the loaded and games states its caller owns. All
 * three extend LazyItemScope, so they can only be called inside a lazy list's item content.
 */

@Composable
fun LazyItemScope.leagueFilters(context: Context) {
    Column(verticalArrangement = Arrangement.spacedBy(dpx(10))) {
        Text(
            "Ligen",
            color = Color.White,
            fontSize = spx(22),
            fontWeight = FontWeight.Bold
        )
        Text(
            "Abgewählte Ligen erscheinen nicht und werden nicht abgefragt.",
            color = muted,
            fontSize = spx(15)
        )
        // Three league pills per row; tapping one toggles whether that league is queried.
        SportData.LEAGUES.chunked(3).forEach { two ->
            Row(horizontalArrangement = Arrangement.spacedBy(dpx(8))) {
                // Each chunk holds up to three leagues, and the last one may hold fewer: with 7
                // leagues the rows hold 3, 3 and 1.
                two.forEach { league ->
                    val on = SportLeagues.on(league)
                    // The same flag drives both the check-mark prefix on the label and the pill's
                    // selected look, so the two always agree.
                    FilterPill(
                        if (on) "✓ ${league.name}" else league.name, on,
                        compact = true,
                        onClick = { SportLeagues.toggle(context, league) },
                    )
                }
            }
        }
    }
}

@Composable
fun LazyItemScope.calendarStatus(
    loadedState: MutableState<Boolean>,
    gamesState: MutableState<List<SportData.Game>>
) {
    // The order of the branches sets their priority: live results off beats having no favourites,
    // which beats loading.
    val text = when {
        !General.sportLive ->
            "Live-Ergebnisse sind aus. Schalte sie oben ein, dann erscheint der Kalender."
        SportFavs.keys.isEmpty() ->
            "Du hast noch keine Teams gemerkt. Unter „Meine Teams“ kannst du Teams merken."
        // With live on, favourites set, nothing loaded and no games, the loading text shows. Once
        // loading is reported, an empty list gives the no-games text. Any games at all show the
        // header, even before loading is reported.
        loadedOf(loadedState) || gamesOf(gamesState).isNotEmpty() ->
            if (gamesOf(gamesState).isNotEmpty())
                "Spiele deiner Teams in den nächsten 7 Tagen"
            else
                "In den nächsten 7 Tagen spielt keines deiner Teams."
        else -> "Kalender wird geladen …"
    }
    Text(
        text,
        color = muted,
        fontSize = spx(15),
        modifier = Modifier.padding(horizontal = dpx(4))
    )
}

@Composable
fun LazyItemScope.gameRow(title: String, games: List<SportData.Game>) {
    Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
        Text(
            title,
            color = Color.White,
            fontSize = spx(22),
            fontWeight = FontWeight.Bold,
            raw = true
        )
        // The horizontal content padding keeps the first and last cards off the row's edges while
        // scrolling.
        LazyRow(
            contentPadding = PaddingValues(horizontal = dpx(4), vertical = dpx(8)),
            horizontalArrangement = Arrangement.spacedBy(dpx(14))
        ) {
            // The index is part of the key so the same game listed twice stays unique.
            itemsIndexed(games, key = { i, g -> "${g.id}#${g.league}#$i" }) { _, game ->
                GameCard(game, emptyList(), Modifier, showChans = false) {}
            }
        }
    }
}

/*
 * Shows the teams of the loaded games as favorite pills inside a lazy list item. Each game's home
 * and away team are gathered, duplicates are dropped by SportFavs.key, and the pills are laid out
 * three per row. A pill's star prefix and selected state both come from SportFavs.has, and a click
 * toggles that team through SportFavs with the given context.
 */

/**
 * Reads state.value, so the block recomposes when the game list changes. An empty list shows only
 * the heading and the hint.
 */
@Composable
fun LazyItemScope.teamFavoriteChips(state: MutableState<List<SportData.Game>>, context: Context) {
    // Both teams of every shown game, each team only once
    val teams = state.value.flatMap { listOf(it.home, it.away) }.distinctBy { SportFavs.key(it) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dpx())) {
        Text("Teams merken", color = Color.White, fontSize = 22.spx(), fontWeight = FontWeight.Bold)
        Text("OK auf einem Team merkt es oder entfernt es wieder. Es erscheinen die Teams der Spiele des gewählten Tages.", color = muted, fontSize = 15.spx())
        // chunked(3) leaves a shorter last row, so seven teams give rows of 3, 3 and 1.
        teams.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dpx())) {
                row.forEach { team ->
                    val s = (if (SportFavs.has(team)) "★ " else "") + team.short
                    FilterPill(s, SportFavs.has(team)) { SportFavs.toggle(context, team) }
                }
            }
        }
    }
}

/*
 * Builds the sport tab's rows: a league header with a table button and its live game cards, a row
 * of channels live now, and a today or tomorrow row of slots. Every click passes a channel and a
 * zap list to the caller's onPlay. Game cards find their channel through findLiveChannel.
 */

@Composable
private fun LazyItemScope.leagueHeader(
    liveGames: List<SportData.Game>,
    clock: State<Long>,
    context: Context,
    onPlay: (Item, List<Item>) -> Unit,
    channels: List<Item>,
    s: String,
    tableLeague: MutableState<SportData.League?>,
    leagueState: MutableState<SportData.League>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
        // first throws if no league in SportData.LEAGUES has the name s, so s must be a known
        // league name.
        val league = SportData.LEAGUES.first { it.name == s }
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(14)), verticalAlignment = Alignment.CenterVertically) {
            Text(s, color = Color.White, fontSize = spx(22), fontWeight = FontWeight.Bold, noTranslate = true)
            // Table button for any league that has a table.
            if (SportTable.hasTable(league)) {
                // The pill is always drawn unselected; a click hands this header's league and
                // tableLeague to selectLeague.
                FilterPill("Tabelle", false, onClick = { selectLeague(tableLeague, league) })
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = dpx(4), vertical = dpx(8)), horizontalArrangement = Arrangement.spacedBy(dpx(14))) {
            // A click plays only when findLiveChannel returns a channel for the game, with the
            // whole channels list as the zap list; otherwise the click does nothing.
            itemsIndexed(liveGames, key = { i, g -> gameKey(i, g) }) { _, g ->
                GameCard(g, emptyList(), Modifier, showChans = false, onClick = {
                    findLiveChannel(context, channels, g)?.let { onPlay(it, channels) }
                })
            }
        }
    }
}

/**
 * The list index keeps keys distinct when two games share an id: id 7 at positions 0 and 3 gives
 * "7#0" and "7#3".
 */
private fun gameKey(i: Int, g: SportData.Game) = "${g.id}#$i"

// "Jetzt live auf deinen Sendern": a click plays the slot's channel and offers the zap list,
// falling back to the channels of this row when the zap list is empty.
@Composable
private fun LazyItemScope.liveSection(
    liveNow: List<SportLogic.Slot>,
    onPlay: (Item, List<Item>) -> Unit,
    zapChannels: List<Item>,
) {
    SportRow("Jetzt live auf deinen Sendern", liveNow, false) {
        onPlay(it.ch, zapChannels.ifEmpty { liveNow.map { s -> s.ch } })
    }
}

@Composable
private fun LazyItemScope.daySection(
    channels: List<SportLogic.Slot>,
    onPlay: (Item, List<Item>) -> Unit,
    zapChannels: List<Item>,
    day: MutableIntState,
) {
    // Only day 0 is titled "Heute"; every other value, not just 1, shows "Morgen".
    val title = if (day.intValue == 0) "Heute" else "Morgen"
    SportRow(title, channels, false) {
        // When the zap list is empty, the fallback is built from this day's slots.
        onPlay(it.ch, zapChannels.ifEmpty { channels.map { s -> s.ch } })
    }
}

/*
 * Adds two items to a LazyList for a sport screen: a header with a titled horizontal row of
 * channel pills, and an empty-state message with a reset pill. Neither item holds state of its
 * own. Clicks go back through the channel callback or through writes to two MutableIntState values
 * that the caller owns.
 */

// Header item with the horizontal row of sport channels.
internal fun LazyListScope.sportChannelsItem(
    channels: List<Item>,
    onChannelClick: (Int, Item) -> Unit,
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
            Text(
                "Sportsender",
                color = Color.White,
                fontSize = spx(22),
                fontWeight = FontWeight.Bold,
            )
            // Each pill shows only the channel id and is never drawn as selected. A click passes
            // the channel's list position as well as the channel itself.
            LazyRow(
                contentPadding = PaddingValues(horizontal = dpx(4), vertical = dpx(8)),
                horizontalArrangement = Arrangement.spacedBy(dpx(14)),
            ) {
                // Index is part of the key so repeated channel ids stay unique.
                itemsIndexed(channels, key = { i, c -> "${c.id}#$i" }) { index, channel ->
                    FilterPill("${channel.id}", false) { onChannelClick(index, channel) }
                }
            }
        }
    }
}

// Shown when the current filter selection yields no broadcasts.
internal fun LazyListScope.sportEmptyItem(
    filterIndex: MutableIntState,
    pageIndex: MutableIntState,
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(dpx(12))) {
            Text(
                "Keine Sendungen f\u00fcr diese Auswahl",
                color = muted,
                fontSize = 18.sp,
            )
            // The pill is always drawn unselected, and its click only writes the two states.
            FilterPill("Filter zur\u00fccksetzen", false) {
                // Both values belong to the caller, so anything reading them recomposes with
                // filterIndex at -1 and pageIndex at 0.
                filterIndex.intValue = -1
                pageIndex.intValue = 0
            }
        }
    }
}

/*
 * Draws one entry of the sport hub list as a focusable, clickable row, whose look comes from local
 * focus state and the caller's selected flag.
 */

// Selectable sport row in the hub list, with an optional item count on the right.
@Composable
internal fun HubSportRow(label: String, count: Int, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Each row keeps its own focus flag, set by onFocusChanged below; it drives the fill, the
    // border and both text colours.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusM)
    val ch = dpx(52)
    // Focus wins over selection: a row that is both selected and focused gets DS.focusFill and a
    // 0.dp border. The 2.dp accent border shows only when the row is selected and not focused.
    Row(
        modifier.fillMaxWidth().height(ch).clip(shape)
            .background(when { focused -> DS.focusFill; selected -> Color(0x33FFFFFF); else -> Color(0x0FFFFFFF) })
            .border(if (selected && !focused) 2.dp else 0.dp, accent1, shape)
            .onFocusChanged { focused = it.isFocused }.trackFocus()
            .clickable(onClick = onClick).padding(horizontal = dpx(16)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all width left over, so the count stays at the right edge; a
        // long label is cut to one ellipsized line.
        Text(label, fontSize = spx(18), fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            color = if (focused) DS.focusInk else Color.White, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A count of zero or below shows nothing, so the label keeps the full width.
        if (count > 0) Text("$count", fontSize = spx(15), color = if (focused) DS.focusInk else muted)
    }
}

/*
 * Renders one sport game as a focusable, clickable card. A local focus flag drives an animated
 * scale, the background tint and the border, so the card grows and highlights only while it holds
 * focus. A tap calls onClick and a long press calls onLong. The header row picks one of three
 * layouts from the game's state. Both teams follow, then an optional footer names up to two
 * matching channels and counts the rest.
 */

// Card for one game: status line, both teams and, optionally, the channels that carry it.
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GameCard(
    g: SportData.Game, chans: List<Item>, modifier: Modifier,
    onLong: () -> Unit = {}, showChans: Boolean = true, onClick: () -> Unit
) {
    // Only the onFocusChanged modifier below sets this flag. It starts false, so a newly composed
    // card draws without highlight until it really gains focus.
    var focused by remember { mutableStateOf(false) }
    // The target is focusScale(1.04f) while focused and 1 otherwise, and animateFloatAsState eases
    // between the two instead of jumping.
    val scale by animateFloatAsState(if (focused) focusScale(1.04f) else 1f, label = "game")
    val shape = RoundedCornerShape(DS.radiusM)
    // Modifier order matters here. Clip comes before background so the fill keeps the rounded
    // shape. onFocusChanged sits before combinedClickable so it sees the focus target that follows
    // it. Padding is applied last, so it lies inside the border and the click area.
    Column(
        modifier
            .width(330.dpx())
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(shape)
            .background(Color(if (focused) 0x33FFFFFF else 0x14FFFFFF))
            .border(if (focused) 3.dp else 1.dp, if (focused) accent1 else Color(0x1AFFFFFF), shape)
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .combinedClickable(onClick = onClick, onLongClick = onLong)
            .padding(14.dpx()),
        verticalArrangement = Arrangement.spacedBy(10.dpx())
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dpx()), verticalAlignment = Alignment.CenterVertically) {
            // 1: running, 2: finished, otherwise scheduled
            when (g.state) {
                2 -> Text("Beendet", color = muted, fontSize = 14.spx(), fontWeight = FontWeight.Bold)
                1 -> {
                    Box(Modifier.clip(RoundedCornerShape(DS.radiusXs)).background(PT.live).padding(horizontal = 8.dp, vertical = 2.dp)) {
                        Text("LIVE", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    }
                    // In the running layout the LIVE badge is always shown, and the detail text is
                    // cut to one line with an ellipsis when long.
                    Text(g.detail, color = accent2, fontSize = 14.spx(), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
                }
                else -> Text(hhmm(g.start), color = accent2, fontSize = 15.spx(), fontWeight = FontWeight.Bold)
            }
        }
        GameTeam(g.home, g.state)
        GameTeam(g.away, g.state)
        // When showChans is false the footer is skipped and chans is not read at all.
        if (showChans) {
            // For example, three channels A, B and C give the translated "Auf" followed by ": A, B
            // +1". An empty list shows a translated notice instead and switches the colour to
            // muted.
            val chanText = if (chans.isEmpty()) Lang.tr("Nicht in deinen Sendern")
            else Lang.tr("Auf") + ": " + chans.take(2).joinToString(", ") { gameCardItemTitle(it) } +
                (if (chans.size > 2) " +${chans.size - 2}" else "")
            Text(chanText, color = if (chans.isEmpty()) muted else accent2,
                fontSize = 14.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/*
 * Draws the parts of a sport screen. GameTeam shows one team line with a logo, or an abbreviation
 * when there is no logo, then the name and the score. SportRow shows a titled horizontal list of
 * slot cards and sends each click back with its slot. The small helpers above read and write a
 * card's focus flag, and turn a focus event or an animated scale into card state.
 */

// No-op action of a game card.
private fun gameCardAction() {}

// Focus flag of a game card.
private fun isGameCardFocused(focused: MutableState<Boolean>): Boolean = focused.value

/**
 * onGameCardFocus feeds each focus event's isFocused into this flag, and isGameCardFocused reads
 * the same flag.
 */
private fun setGameCardFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

// Applies the animated focus scale to both axes.
private fun GraphicsLayerScope.scaleGameCard(scale: State<Float>) {
    // Both axes read the same State, so the card scales evenly.
    scaleX = gameCardScale(scale)
    scaleY = gameCardScale(scale)
}

private fun onGameCardFocus(focused: MutableState<Boolean>, it: FocusState) {
    setGameCardFocused(focused, it.isFocused)
}

// Title of an item when joining several items into one line.
private fun gameCardItemTitle(it: Item): CharSequence = it.title

/**
 * A state of 0 hides the score. Only state 2, together with a result and no win, dims the name.
 */
@Composable
private fun GameTeam(t: SportData.Team, state: Int) {
    val winner = t.winner
    // A null score means not played. The name is then never dimmed, and the score Text is skipped
    // even when state is not 0.
    val played = t.score != null
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dpx())) {
        Box(Modifier.size(36.dpx()), contentAlignment = Alignment.Center) {
            // Without a logo, at most three characters of abbr fill the 36-unit box, so "ABCD"
            // shows as "ABC".
            if (t.logo != null) AsyncImage(model = t.logo, contentDescription = null,
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            else Text(t.abbr.take(3), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, raw = true)
        }
        // The second team is dimmed once a result exists and it did not win.
        Text(t.short,
            color = if (state == 2 && !winner && played) muted else Color.White,
            fontSize = 18.spx(), fontWeight = if (winner) FontWeight.ExtraBold else FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f), raw = true)
        // For example, state 1 with score "2" shows "2", while state 0 shows nothing even when a
        // score exists.
        if (state != 0) {
            t.score?.let {
                Text(it, color = Color.White, fontSize = 22.spx(), fontWeight = FontWeight.ExtraBold, raw = true)
            }
        }
    }
}

/**
 * With first set, only the row's first card takes ContentFocus.req; onClick receives the slot of
 * the card that was clicked.
 */
@Composable
private fun SportRow(title: String, list: List<SportLogic.Slot>, first: Boolean,
                     onClick: (SportLogic.Slot) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dpx())) {
        Text(title, color = Color.White, fontSize = 22.spx(), fontWeight = FontWeight.Bold)
        // For example, channel id "5", start 1200 and index 3 give the key "5|1200#3".
        LazyRow(horizontalArrangement = Arrangement.spacedBy(14.dpx()),
            contentPadding = PaddingValues(horizontal = 4.dpx(), vertical = 8.dpx())) {
            // Key combines channel, start time and position so repeated programmes stay unique.
            items(list.size, key = SportRowItemKey({ i, s -> s.ch.id + "|" + s.prog.start + "#" + i }, list),
                contentType = SportRowItemType(list), itemContent = SportRowItem(list, first, onClick).content)
        }
    }
}

/*
 * Renders one schedule slot as a focusable, clickable card sized for a TV-style grid. A local
 * focus flag, set by the focus listener, drives three visual cues together: the animated scale,
 * the background alpha and the border width and colour. The header row shows the channel logo or
 * its initials, the channel title and a LIVE badge. Below it come the programme title and its
 * start–end time. Live slots also get a progress bar, and other slots get an equal-height spacer.
 */

// One sport card: focus state, scaled background, logo or initials, live badge and progress bar.
@Composable
fun SportCard(slot: SportLogic.Slot, modifier: Modifier, onClick: () -> Unit) {
    // Starts false on each new composition and becomes true only through the onFocusChanged
    // callback below.
    var focused by remember { mutableStateOf(false) }
    // Animates between 1 and the value focusScale derives from 1.05, so the size change eases in
    // and out on focus instead of jumping.
    val scale by animateFloatAsState(if (focused) focusScale(1.05f) else 1f, label = "sport")
    val shape = RoundedCornerShape(DS.radiusM)
    // Modifier order matters here: onFocusChanged sits before clickable, so it observes the focus
    // node that clickable adds. Clickable also comes before padding, so the padded area still
    // responds to clicks.
    Column(
        modifier = modifier.width(dpx(330)).graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(shape).background(Color(if (focused) 0x33FFFFFF else 0x14FFFFFF))
            .border(if (focused) 3.dp else 1.dp, if (focused) accent1 else Color(0x1AFFFFFF), shape)
            .onFocusChanged { focused = it.isFocused }.trackFocus()
            .clickable(onClick = onClick).padding(dpx(14)),
        verticalArrangement = Arrangement.spacedBy(dpx(8))
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dpx(10)), verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier.size(dpx(44)).clip(RoundedCornerShape(DS.radiusS)).background(DS.overlay2),
                contentAlignment = Alignment.Center
            ) {
                // With no logo, the first two characters of the title are shown uppercased, for
                // example "sky" becomes "SK". A one-character title shows just that character.
                if (slot.ch.logo != null) AsyncImage(
                    slot.ch.logo, null, Modifier.fillMaxSize().padding(4.dp), contentScale = ContentScale.Fit
                )
                else Text(
                    slot.ch.title.take(2).uppercase(), color = Color.White, fontWeight = FontWeight.Bold,
                    raw = true
                )
            }
            // The weight takes whatever width the logo box and badge leave, so the badge stays at
            // the right edge and a long title ellipsizes.
            Text(
                slot.ch.title, Modifier.weight(1f), color = muted, fontSize = 14.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true
            )
            // The badge appears only for live slots; the same flag also chooses between the
            // progress bar and the spacer further down.
            if (slot.live) Box(
                Modifier.clip(RoundedCornerShape(DS.radiusXs)).background(PT.live)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                Text("LIVE", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Text(
            slot.prog.title, color = Color.White, fontSize = spx(18), fontWeight = FontWeight.Bold,
            maxLines = 2, overflow = TextOverflow.Ellipsis, raw = true
        )
        // Both ends go through hhmm and are joined with an en dash.
        Text("${hhmm(slot.prog.start)}–${hhmm(slot.prog.end)}", color = accent2, fontSize = 14.sp, raw = true)
        if (slot.live) {
            // Elapsed fraction of the running programme, in seconds since epoch
            val now = System.currentTimeMillis() / 1000
            // Example: start 1000, end 4600, now 1900 gives 900 / 3600 = 0.25. The
            // coerceAtLeast(1) keeps the divisor positive when end is not after start, and
            // coerceIn clamps a clock outside the programme window.
            val p = ((now - slot.prog.start).toFloat() / (slot.prog.end - slot.prog.start).coerceAtLeast(1))
                .coerceIn(0f, 1f)
            Box(
                Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(50))
                    .background(DS.overlay3)
            ) {
                // The inner bar's fillMaxWidth fraction p fills that share of the track, e.g. a
                // quarter at 0.25.
                Box(Modifier.fillMaxWidth(p).fillMaxHeight().background(accent2))
            }
        } else Spacer(Modifier.height(3.dp))
    }
}

/**
 * Fixed-width channel tile for the Top Popular row, using the same focus-driven scale and border
 * scheme as the category card, with its own scale target.
 */
@Composable
internal fun SportChannelTile(item: Item, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val s = animateFloatAsState(
        targetValue = if (focused) focusScale(1.06f) else 1f,
        label = "sportch"
    )
    val shape = RoundedCornerShape(DS.radiusM)
    // The alpha bytes give roughly 20% white when focused (0x33 of 0xFF) and roughly 8% white
    // otherwise (0x14).
    val bg = if (focused) Color(0x33FFFFFF) else Color(0x14FFFFFF)
    val bdr = if (focused) accent1 else Color(0x1AFFFFFF)

    Column(modifier = modifier
        .width(dpx(170))
        .graphicsLayer { scaleX = s.value; scaleY = s.value }
        .clip(shape)
        .background(bg).border(if (focused) 3.dp else 1.dp, bdr, shape)
        .onFocusChanged { focused = it.isFocused }
        .trackFocus()
        .clickable { onClick() }
        .padding(dpx(12)),
        verticalArrangement = Arrangement.spacedBy(dpx(8)),
        horizontalAlignment = Alignment.CenterHorizontally) {

        // The fixed 96 by 64 slot keeps every tile the same height, whether a logo or the text
        // fallback is shown.
        Box(modifier = Modifier
            .size(dpx(96), dpx(64)),
            contentAlignment = Alignment.Center) {
            // Only null is checked here, so a blank logo string is still passed to AsyncImage,
            // unlike the hero, which also skips blank logos.
            if (item.logo != null) {
                AsyncImage(model = item.logo, contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit)
            } else {
                // The fallback shows the first three characters uppercased, so "Sky Sport" becomes
                // "SKY". A shorter title is used whole.
                Text(item.title.take(3).uppercase(), color = Color.White,
                    fontWeight = FontWeight.Bold, fontSize = 20.sp)
            }
        }
        Text(item.title, color = Color.White, fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}

/*
 * Draws one full-width, single-line label row that can be clicked and brightens its fill and
 * border while it holds focus. Focus is tracked in local state that onFocusChanged updates, so the
 * highlight follows whichever row the focus system picks.
 */

@Composable
fun FixRow(label: String, modifier: Modifier, onClick: () -> Unit) {
    // Remembered per call site, so each row keeps its own flag across recompositions; it stays
    // false until a focus event arrives.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusS)
    // Clip comes before background so the fill follows the rounded shape, and onFocusChanged sits
    // before clickable so it sees the focus that clickable brings; padding comes last, so it
    // insets only the text.
    Box(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) Color(0x33FFFFFF) else Color(0x14FFFFFF))
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) accent1 else Color(0x1AFFFFFF),
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dpx(), vertical = 10.dpx()),
        Alignment.TopStart,
    ) {
        // Long labels are cut to one line with an ellipsis, which keeps every row the same height.
        Text(label, color = Color.White, fontSize = 16.spx(), overflow = TextOverflow.Ellipsis, maxLines = 1, verbatim = true)
    }
}

/*
 * Builds parts of the sport tab in Compose: the body of a dialog that sets which channel a game
 * maps to, and the lazy list of sport filters under its header. Selection state lives in
 * MutableState and MutableIntState holders owned by the caller, and the rows write into them
 * directly. The dialog saves the choice through SportFix.set and then closes itself by clearing
 * the shared game state.
 */

private fun selectSportTab() { ContentFocus.tab = 10 }

private fun clearLeague(league: MutableState<SportData.League?>) {
    league.value = null
}

private fun dismissFix(fixGame: MutableState<SportData.Game?>) {
    fixGame.value = null
}

/**
 * Passes the negation of the current General.sportLive value to General.setSportLive, so the
 * result depends on sportLive being current at the moment of the call.
 */
private fun toggleSportLive(context: Context) = General.setSportLive(context, !General.sportLive)

@Composable
private fun FixDialogBody(
    g: SportData.Game,
    all: List<Item>,
    filtered: List<Item>,
    context: Context,
    show: androidx.compose.runtime.MutableState<SportData.Game?>
) {
    Column(
        Modifier
            .clip(RoundedCornerShape(DS.radiusM))
            .background(bg)
            .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(DS.radiusM))
            .padding(16.dpx()),
        verticalArrangement = Arrangement.spacedBy(8.dpx()),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Sender korrigieren", color = Color.White, fontSize = 20.spx(), fontWeight = FontWeight.Bold)
        Text("${g.home.name} – ${g.away.name}", color = muted, fontSize = 14.spx(), maxLines = 1,
            overflow = TextOverflow.Ellipsis, raw = true)
        // Fall back to the second list when the first one is empty
        val list = remember(all, filtered) { if (all.isEmpty()) filtered else all }
        // Row keys join the item id with its position, so repeated ids still give distinct keys as
        // LazyColumn requires: id 5 at positions 2 and 7 becomes "5#2" and "5#7".
        val content: LazyListScope.() -> Unit = {
            if (SportFix.map.containsKey(SportFix.key(g))) {
                // This row shows only when SportFix.map already holds an entry under
                // SportFix.key(g); passing a null id to SportFix.set is how the entry is reset.
                item(key = "reset") {
                    // Each row saves first and then sets show to null, which closes the dialog.
                    FixRow("Zurücksetzen (automatisch)", Modifier) { SportFix.set(context, g, null); show.value = null }
                }
            }
            val rowKey = FixRowKey({ index, c -> "${c.id}#$index" }, list)
            items(list.size, key = { rowKey(it) ?: it }, contentType = FixRowType(list)) { i ->
                val c = list[i]
                FixRow(c.title, Modifier, remember(g, c) { FixGameAction(context, g, c, show) })
            }
        }
        // A fixed 300 by 420 dpx size keeps the dialog the same size, and longer lists scroll
        // inside it.
        LazyColumn(modifier = Modifier.height(300.dpx()).width(420.dpx()), verticalArrangement = Arrangement.spacedBy(6.dpx()),
            content = content)
    }
}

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

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import com.brivenix.app.General
import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFavs
import com.brivenix.app.data.SportFix
import com.brivenix.app.data.SportLeagues
import com.brivenix.app.data.Xmltv
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.EmptyState
import com.brivenix.app.ui.common.FilterPill
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable fun SportTab(live: List<Item>, onPlay: (Item, List<Item>) -> Unit) {
    SideEffect { General.activityReset() }
    val ctx = LocalContext.current
    SportFavs.init(ctx); SportLeagues.init(ctx)
    val channels = remember(live) { live.filter { SportLogic.isSportChannel(it) } }
    // Minuten-Tick für die „jetzt läuft"-Zeile.
    var tick by remember { mutableLongStateOf(0L) }
    // Runs for the life of the composition and bumps tick once a minute; tick is a key for the
    // slot computation and for nowSec.
    LaunchedEffect(Unit) { while (true) { delay(60_000); tick++ } }
    // Slot-Berechnung abseits des Main-Threads; null, solange noch nichts berechnet ist.
    val slots by produceState<Pair<List<SportLogic.Slot>, List<SportLogic.Slot>>?>(null,
        live, tick, Xmltv.channelCount) { value = withContext(Dispatchers.Default) { SportLogic.buildSlots(live) } }
    // Both lists stay empty until the first computation finishes; slots itself stays null, which
    // the loading row and the empty screen check.
    val allNow = slots?.first ?: emptyList()
    val allSoon = slots?.second ?: emptyList()
    var day by remember { mutableIntStateOf(0) }        // 0 = Heute
    var sport by remember { mutableIntStateOf(-1) }     // -1 = alle · -2 = Favoriten des Tages · -3 = Meine Spiele (Woche) · i = Kategorie i
    val zone = General.zone()

    // Taken only when tick or slots change, so the upcoming window moves once a minute rather than
    // on every recomposition.
    val nowSec = remember(tick, slots) { System.currentTimeMillis() / 1000L }
    var games by remember { mutableStateOf<List<SportData.Game>>(emptyList()) }
    var gamesLoaded by remember { mutableStateOf(false) }
    var gamesOk by remember { mutableStateOf(true) }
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
            val res = coroutineScope { SportData.loadDay(ymd) }
            // The nested result is merged into one list ordered by start time.
            games = res.flatten().sortedBy { it.start }
            gamesOk = SportData.lastOk
            gamesLoaded = true
            // Intervall an den Spielstatus binden: läuft was Live → 45 s; sonst 180 s.
            delay(if (games.any { it.state == 1 }) 45_000L else 180_000L)
        }
    }
    // Meine Spiele = Favoriten-Spiele aller 7 Tage ab heute, getrennt von der Tagesliste.
    var calendar by remember { mutableStateOf<List<SportData.Game>>(emptyList()) }
    var calLoaded by remember { mutableStateOf(false) }
    // The first key is a Boolean, so moving between the other categories does not restart this
    // effect. Leaving the view keeps the last calendar, so its count stays in the left list.
    LaunchedEffect(sport == -3, General.sportLive, SportLeagues.off.size, SportFavs.keys.size) {
        if (sport != -3 || !General.sportLive) return@LaunchedEffect
        calLoaded = false
        val week = ArrayList<SportData.Game>()
        // Jeden Tag einzeln in den State spülen, damit die Liste nicht bis zum 7. Tag leer bleibt.
        for (off in 0 until 7) {
            val ymd = SportData.ymd(off, zone)
            val res = coroutineScope { SportData.loadDay(ymd) }
            week.addAll(res.flatten().filter { SportFavs.isFavGame(it) })
            // Deduplication uses the same id|league key as the match map. A game returned by two
            // day fetches is kept once.
            calendar = week.distinctBy { "${it.id}|${it.league}" }.sortedBy { it.start }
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
    var table    by remember { mutableStateOf<SportData.League?>(null) }
    // The table dialog is open while table is non-null; a game row's onTable sets it, and
    // dismissing clears it.
    table?.let { tbl -> SportTableDialog(tbl, { table = null }) }

    // The map is copied into a new one, and keys are compared by equality, so matching reruns only
    // when the fix contents differ.
    val fixes = SportFix.map.toMap()
    // The result is keyed by "id|league", which the game rows use for lookup.
    val matched by produceState<Map<String, List<Item>>>(emptyMap(), games, allNow, allSoon, channels, live, fixes) {
        value = withContext(Dispatchers.Default) { SportLogic.matchGames(allNow, allSoon, live, channels, games, fixes) }
    }
    gameInfo?.let { g ->
        Dialog(onDismissRequest = { gameInfo = null }) {
            SportGameSheet(g, channels, live, ctx, onClose = { gameInfo = null })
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
            item { SportCatRow(-1, counts.sum(), sport == -1) { sport = -1 } }
            item { SportCatRow(-3, calendar.size, sport == -3) { sport = -3 } }
            item { SportCatRow(-2, games.count { SportFavs.isFavGame(it) }, sport == -2) { sport = -2 } }
            items(shownCats) { k -> SportCatRow(k, counts[k], sport == k) { sport = k } }
        }

        // ── Rechts: Eintragsliste ────────────────────────────────────────────
        LazyColumn(modifier = Modifier.weight(1f).fillMaxHeight().padding(end = dpx(40)),
            contentPadding = PaddingValues(top = dpx(30), bottom = dpx(60)),
            verticalArrangement = Arrangement.spacedBy(dpx(24))) {
            item { SportDayBar(day) { day = it } }
            // A loading row appears while slots are still being computed or, with live scores on,
            // the first game load is pending.
            if (slots == null || (General.sportLive && !gamesLoaded)) item { SportLoading() }
            if (sport == -3) {
                // Calendar rows already fetched show under this loading row, because each day is
                // flushed as it arrives.
                if (!calLoaded) item { SportLoading() }
                items(calendar) { g ->
                    SportGameRow(g, matched["${g.id}|${g.league}"].orEmpty(), zone, ctx,
                        onOpen = { gameInfo = g }, onTable = { table = it }, onPlay = { onPlay(it, channels) })
                }
            } else {
                if (!gamesOk) item { SportOfflineHint() }
                items(gamesShown) { g ->
                    SportGameRow(g, matched["${g.id}|${g.league}"].orEmpty(), zone, ctx,
                        onOpen = { gameInfo = g }, onTable = { table = it }, onPlay = { onPlay(it, channels) })
                }
                // Row order is games first, then running broadcasts, upcoming broadcasts and plain
                // channels; every play action passes the full channel list with the item.
                items(nowShown) { s -> SportSlotRow(s, zone) { onPlay(s.ch, channels) } }
                items(soonShown) { s -> SportSlotRow(s, zone) { onPlay(s.ch, channels) } }
                items(chansShown) { c -> SportChannelRow(c) { onPlay(c, channels) } }
                // The empty hint waits for slots, so it never shows before the guide data has been
                // processed.
                if (empty && slots != null) item { SportEmptyHint() }
            }
        }
        }
    }
}

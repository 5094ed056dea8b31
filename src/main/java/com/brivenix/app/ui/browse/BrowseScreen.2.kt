/*
 * Shows one catalogue category as a browsable screen with a header, a row of filter chips and a
 * grid or cinema list of titles. Facets and the filtered list are computed on Dispatchers.Default
 * and cached in BrowseState. Each cache is stamped with the Classifier version and the current
 * filter BrowseKey, so a return to the screen shows the cached data at once if the stamps still
 * match. Launched effects restore focus once data exists, ask StalkerMore for more titles near the
 * end, and jump to the top after a refresh. Back and Menu keys move focus between the content and
 * the chip row.
 */
package com.brivenix.app.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.BrowseLangPrefs
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.StalkerMore
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.LastFocus
import com.brivenix.app.ui.common.MetaBadgeWidth
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.sidebarPad
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Reads and writes the BrowseState it is given, so the caches, the chosen language, the version
 * stamp and the focus index survive leaving the screen and coming back.
 */
@Composable
fun BrowseScreen(
    state: BrowseState,
    gridState: LazyGridState,
    tab: Int,
    onOpen: (Item) -> Unit,
    onBack: () -> Unit,
    onGoTab: (Int) -> Unit,
    /** Kompletter (ungefilterter) Katalog. */
    all: List<Item> = emptyList(),
    /** Öffnet Film/Serie im Player. */
    onPlay: (Item, String, String, Long) -> Unit = { _, _, _, _ -> },
    /** Klick auf eine Person. */
    onPerson: (PersonRef) -> Unit = { _ -> },
) {
    val compact = compactTouchLayout()
    val ctx = LocalContext.current
    BrowsePrefs.init(ctx)
    val req = state.req

    // Beim Zurückkommen die gespeicherte Liste nur sofort anzeigen, wenn sie
    // auf dieser Facetten-Version aufgebaut wurde; sonst komplett neu laden.
    val ver = state.ver
    // Stays true until the header pill copies Classifier.version into state.ver. That is the only
    // place here that advances state.ver.
    val newInfo = Classifier.version != ver

    // Spalten- und Zeilenzahl aus den Einstellungen.
    val cols = AppSettings.gridCols
    val gridRows = AppSettings.gridRows
    val focusReq = remember { FocusRequester() }
    val showFocusReq = remember { FocusRequester() }
    // Seeded once from state.focused and not re-keyed. It is reset to 0 only by the refresh pill.
    val focused = remember { mutableIntStateOf(state.focused) }
    var jumpFirst by remember { mutableStateOf(false) }
    val restore = remember { mutableIntStateOf(0) }
    val listState = rememberLazyListState()
    // Set from the focus state of the chip-row box, so it is true while any chip holds focus.
    var filterOpen by remember { mutableStateOf(false) }
    // Zurück: bei offenem Filter bzw. im Touch-Layout den Screen verlassen,
    // sonst den Filter fokussieren.
    BackHandler(enabled = filterOpen || compact) {
        onBack()
    }
    // The two enabled conditions are complementary, so exactly one Back handler is active at any
    // time.
    BackHandler(enabled = !filterOpen && !compact) {
        runCatching { focusReq.requestFocus() }
    }

    val factsMemo = state.lastFacets?.takeIf { it.first == ver }?.second
    // The cached value is only the initial display. The producer still runs and recomputes for the
    // current req and ver, then restamps the cache.
    val facets by produceState<Facets?>(factsMemo, req, ver) {
        val facts = withContext(Dispatchers.Default) { loadFacets(req) }
        state.lastFacets = ver to facts
        value = facts
    }
    val genres = facets?.genres ?: emptyList()
    val countries = facets?.countries ?: emptyList()
    // The filter entries are built in a fixed order. If facet years are ["2024", "2023"], the list
    // becomes Alle, the five decade groups, then 2024 and 2023.
    val years = listOf("Alle") + DECADES + (facets?.years ?: emptyList())

    // Ansichtssprache, pro Kategorie gemerkt.
    val kind = remember(req) { req.items.firstOrNull()?.kind }
    remember(state) {
        // The langInit flag makes the saved language load only once per BrowseState. A language
        // picked later is therefore not overwritten when the screen is recomposed or re-entered.
        if (!state.langInit) { state.langInit = true; state.lang = BrowseLangPrefs.get(ctx, kind) }
        0
    }
    val availLang = remember(req) { BrowseLangPrefs.available(req.items) }

    // Gespeicherte Liste nur nutzen, wenn Version UND Filter zu ihr passen.
    val key = BrowseKey(state.sort, state.minRi, state.year, state.genre,
        state.country, ver, state.source, state.lang)
    val memoList = state.lastList?.takeIf { state.lastKey == key }
    val listOrNull by produceState<List<Item>?>(memoList, req, key) {
        val list = withContext(Dispatchers.Default) { loadList(req, key) }
        // lastKey is written only after the list is built. The jump effect polls it to tell that
        // the list for the new key is ready.
        state.lastKey = key
        state.lastList = list
        value = list
    }
    val items = listOrNull ?: emptyList()
    // produceState keeps its last value when its keys change. So loading is true only before the
    // first list arrives, and a filter change shows the old list until the new one replaces it.
    val loading = listOrNull == null

    // Sobald die Liste da ist: in der Kino-Ansicht zur gemerkten Position
    // scrollen, dann den Fokus wiederherstellen.
    LaunchedEffect(!loading) {
        if (loading) return@LaunchedEffect
        LastFocus.pending = null
        if (BrowsePrefs.cinema && !compact) {
            // The saved index is scrolled into view first, and the two frames let that row
            // compose. Without them the focus request could find its target not yet attached, and
            // runCatching would swallow the failure silently.
            listState.scrollToItem(focused.intValue)          // ohne Animation
            withFrameNanos { }; withFrameNanos { }             // zwei Frames abwarten ...
        } else {
            delay(200)
        }
        runCatching { showFocusReq.requestFocus() }            // ... dann Fokus setzen
    }

    // Nahe am Listenende (30 Titel) weitere Einträge nachladen.
    LaunchedEffect(state.focused, items.size) {
        // The effect reruns whenever the focus index or the list size changes. With 100 items,
        // focus at index 70 or beyond triggers a request. Once the list grows to 150, the
        // threshold moves up to 120.
        if (!loading && items.isNotEmpty() && state.focused >= items.size - 30) StalkerMore.wantMore(state)
    }

    // Filter geändert/zurückgesetzt → sobald die neue Liste fertig ist,
    // nach oben scrollen und den Fokus setzen.
    LaunchedEffect(jumpFirst) {
        if (!jumpFirst) return@LaunchedEffect
        // Warten (max. 5 s), bis die Liste zum Schlüssel passt.
        var waited = 0
        // The check runs every 50 ms for at most 100 rounds. After that the scroll goes ahead
        // anyway. The key compared is the one captured when the effect started.
        while (state.lastKey != key && waited < 5000) { delay(50); waited += 50 }
        if (BrowsePrefs.cinema && !compact) listState.scrollToItem(0)
        else runCatching { gridState.scrollToItem(0) }
        withFrameNanos { }; withFrameNanos { }
        delay(150)
        runCatching { showFocusReq.requestFocus() }
        // Flag erst danach zurücksetzen.
        jumpFirst = false
    }

    androidx.compose.foundation.layout.Box(
        Modifier.fillMaxSize().background(bg)
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.Menu) {
                    // Menü-Taste fokussiert den Filter.
                    runCatching { focusReq.requestFocus() }; true
                } else false
            },
    ) {
        Column(
            modifier = sidebarPad(Modifier.fillMaxSize())
                .padding(horizontal = if (compact) 16.dp else 32.dp, vertical = DS.pageY),
        ) {
            // ── Header ────────────────────────────────────────────────
            Row(Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                if (compact) PillButton("Back", compact = true, onClick = onBack)
                Text(req.title,
                    if (compact) Modifier.weight(1f) else Modifier,
                    color = Color.White, fontSize = if (compact) 24.sp else spx(34), fontWeight = FontWeight.ExtraBold,
                    maxLines = 1)
                Text(if (loading) "Lade …" else "${items.size} Titel",
                    color = muted, fontSize = 16.sp)
                // Neuer Info-Stand da → Hinweis zum Aktualisieren.
                if (newInfo && !loading) SmallPill("Neue Infos · aktualisieren",
                    onClick = {
                        state.ver = Classifier.version
                        focused.intValue = 0
                        restore.intValue = 0
                        jumpFirst = true
                    })
                Spacer(Modifier.weight(1f))
                // The key hint and the focus counter are hidden in the touch layout, which has its
                // own Back pill.
                if (items.isNotEmpty() && !compact) {
                    Text("Zurück = Filter", color = muted, fontSize = 13.sp)
                    FocusCounter(state, items.size)
                }
                // Platz für das Meta-Badge freihalten, solange der Classifier läuft.
                if (Classifier.running)
                    // Reserves room for the badge only while Classifier.running is true. The
                    // header collapses again once it finishes.
                    Spacer(Modifier.width(MetaBadgeWidth - 10.dp))
            }
            Spacer(Modifier.height(10.dp))
            // ── Filter: eine Chip-Zeile ───────────────────────────────
            androidx.compose.foundation.layout.Box(Modifier.onFocusChanged { filterOpen = it.hasFocus }) {
                LazyRow(
                    // Negativer Offset gleicht das Innen-Padding der Zeile aus.
                    Modifier.offset(x = (-14).dp),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Receives the LazyRow scope as its last argument so it can emit the chip
                    // items directly into the row.
                    buildChipRow(
                        genres, countries, availLang, state, req, focusReq, years,
                        ctx, kind, compact, this,
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            // ── Inhalt ────────────────────────────────────────────────
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // Receives the readiness flag, both scroll states and both focus requesters. It
                // can therefore draw either the grid or the cinema list and take part in focus
                // restore and filter focus.
                buildGrid(
                    !loading, items, cols, gridRows, compact, state, listState, showFocusReq,
                    all, onPlay, onPerson, onOpen, ctx, kind, req, focusReq, focused, restore,
                    gridState, this,
                )
            }
        }
    }
}

// Jahrzehnte-Gruppen für den Jahr-Filter.
private val DECADES = listOf("2020er", "2010er", "2000er", "1990er", "vor 1990")

/*
 * Turns a list of items into the browse view. It builds facet choices (genres, countries, years)
 * from cached metadata and then filters and sorts by the state in a BrowseKey. The ofSource step
 * runs first, so rating, year, genre, country and language filters, and then the chosen sort, only
 * see items from the selected source.
 */
package com.brivenix.app.ui.browse

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.General
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.BrowseLangPrefs
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.Genres
import com.brivenix.app.data.Look
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.StalkerMore
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.LangTagLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.DropdownPill
import com.brivenix.app.ui.common.FIcon
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.IconLabel
import com.brivenix.app.ui.common.LastFocus
import com.brivenix.app.ui.common.MetaBadgeWidth
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.sidebarPad
import com.brivenix.app.ui.common.surf2
import com.brivenix.app.ui.detail.DetailScreen
import com.brivenix.app.ui.home.CenterFollow
import com.brivenix.app.ui.home.rowPadX
import com.brivenix.app.ui.home.LandscapeCard
import com.brivenix.app.ui.home.RowPosterCard
import com.brivenix.app.ui.common.PosterCard
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * state.sort is an index into this list, so reordering entries changes which sort a stored index
 * selects; the index must stay within 0..8.
 */
private val SORTS = listOf("Neu hinzugefügt", "Beliebtheit", "Rating: beste zuerst", "Rating: schwächste zuerst", "Jahr: neueste zuerst", "Jahr: älteste zuerst", "A–Z", "Z–A", "Playlist")
/**
 * state.minRi indexes this list, with 0 meaning no minimum, which is why the rating pill counts as
 * changed whenever minRi != 0.
 */
private val RATING_LABELS = listOf("Alle", "≥ 5", "≥ 6", "≥ 7", "≥ 8", "≥ 9")
/**
 * Parallel to RATING_LABELS by index; filterAndSort reads the threshold via minRi.
 */
private val RATING_VALUES = listOf(0.0, 5.0, 6.0, 7.0, 8.0, 9.0)
// Jahrzehnte-Gruppen für den Jahr-Filter.
private val DECADES = listOf("2020er", "2010er", "2000er", "1990er", "vor 1990")

/** Sortiert nach einem Schlüssel, der EINMAL pro Element berechnet wird. */
private fun <K : Comparable<K>> List<Item>.sortedByCached(descending: Boolean, key: (Item) -> K): List<Item> =
    map { it to key(it) }.sortedWith { x, y -> if (descending) compareValues(y.second, x.second) else compareValues(x.second, y.second) }.map { it.first }

/** Jahr aus der gecachten Meta, sonst aus dem Item; 0 wenn unbekannt. */
private fun yearOf(i: Item): Int {
    // A cached year that does not parse as a number falls back to the item's own year.
    val f = (MetaRepo.cached(i)?.year)?.toIntOrNull()
    return f ?: i.year ?: 0
}
/**
 * "vor 1990" starts at 1 so unknown years (0) never match; other labels are exact years taken from
 * the facet list.
 */
private fun yearMatches(label: String, y: Int): Boolean = when (label) {
    "Alle" -> true; "2020er" -> y in 2020..2029; "2010er" -> y in 2010..2019
    "2000er" -> y in 2000..2009; "1990er" -> y in 1990..1999; "vor 1990" -> y in 1..1989
    else -> label.toIntOrNull() == y
}

/** Ländercode → lokalisierter Anzeigename. */
private fun countryName(code: String): String =
    java.util.Locale.Builder().setRegion(code).build()
        .getDisplayCountry(Lang.locale()).ifBlank { code }

/** Facetten (Genres, Länder, Jahre) aus den gecachten Metadaten der Items. */
internal fun facetsOf(items: List<Item>): Facets {
    val g = HashSet<String>(); val c = HashSet<String>(); val ys = HashSet<Int>()
    // Nur gecachte Meta verwenden.
    for (i in items) {
        MetaRepo.cached(i)?.let { m -> g.addAll(Genres.categoriesOf(m)); c.addAll(m.countries) }
        // Years of 0 mean unknown and are left out of the facet.
        val y = yearOf(i); if (y > 0) ys.add(y)
    }
    c.remove("--")   // "keine Info" ist keine nutzbare Länder-Facette
    return Facets(
        g.sortedWith(String.CASE_INSENSITIVE_ORDER),
        c.map { it to countryName(it) }.sortedWith { x, y -> compareValues(x.second.lowercase(), y.second.lowercase()) },
        ys.sortedDescending().map { it.toString() },
    )
}

private fun ofSource(items: List<Item>, k: Int): List<Item> {
    // A negative source index means no source restriction.
    if (k < 0) return items
    // Jede ID nur einmal behalten.
    val seen = HashSet<Any?>()
    // Items outside source k are replaced by their twin there or dropped if none exists; duplicate
    // ids keep the first occurrence.
    return items.mapNotNull { it.takeIf { PlaylistStore.inSource(it, k) } ?: PlaylistStore.twin(it, k) }
        .filter { seen.add(it.id) }
}

/** Filtern + Sortieren nach dem Zustand in [k]. */
internal fun filterAndSort(items: List<Item>, k: BrowseKey): List<Item> {
    // Index 0 yields 0.0, so items without cached meta (score 0.0) still pass.
    val min = RATING_VALUES[k.minRi]
    val f = ofSource(items, k.source).filter { i ->
        val m = MetaRepo.cached(i)
        val score = m?.score() ?: 0.0
        score >= min && (k.year == "Alle" || yearMatches(k.year, yearOf(i))) &&
            (k.genre == null || (m != null && Genres.categoriesOf(m).contains(k.genre))) &&
            (k.country == null || (m != null && k.country in m.countries)) &&
            (k.lang == null || i.lang == k.lang)
    }
    // Sort indices follow the order of SORTS; missing values get keys that put them last, e.g.
    // oldest-first on years 2001, 0, 1995 gives 1995, 2001, then the unknown.
    return when (k.sort) {
        0 -> f.asReversed()
        1 -> f.sortedByCached(true) { MetaRepo.cached(it)?.votes ?: -1 }
        2 -> f.sortedByCached(true) { MetaRepo.cached(it)?.score() ?: -1.0 }
        3 -> f.sortedByCached(false) { MetaRepo.cached(it)?.score() ?: 99.0 }
        4 -> f.sortedByCached(true) { yearOf(it) }   // neueste zuerst (unbekannt zuletzt)
        5 -> f.sortedByCached(false) { if (yearOf(it) != 0) yearOf(it) else 9999 }  // älteste zuerst
        6 -> f.sortedByCached(false) { it.title.lowercase() }
        7 -> f.sortedByCached(true) { it.title.lowercase() }
        else -> f                               // Playlist-Reihenfolge
    }
}

/*
 * Shows one catalogue category as a browsable screen with a header, a row of filter chips and a
 * grid or cinema list of titles. Facets and the filtered list are computed on Dispatchers.Default
 * and cached in BrowseState. Each cache is stamped with the Classifier version and the current
 * filter BrowseKey, so a return to the screen shows the cached data at once if the stamps still
 * match. Launched effects restore focus once data exists, ask StalkerMore for more titles near the
 * end, and jump to the top after a refresh. Back and Menu keys move focus between the content and
 * the chip row.
 */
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
    onClose: () -> Unit,
    onItem: (Int) -> Unit,
    /** Kompletter (ungefilterter) Katalog. */
    allItems: List<Item> = emptyList(),
    /** Öffnet Film/Serie im Player. */
    onPlayItem: (Item, String, String, Long) -> Unit = { _, _, _, _ -> },
    /** Klick auf eine Person. */
    onPerson: (PersonRef) -> Unit = { _ -> },
) {
    // The root passes these under its own names; the body keeps its short ones.
    val onBack = onClose; val all = allItems; val onPlay = onPlayItem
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
                        state.focused = 0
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

/*
 * Builds the filter and view pills of a browse screen as lazy-list items that read and write a
 * shared BrowseState. Each dropdown maps its chosen index to a state field, with index 0 always
 * "Alle" (all) and real entries shifted up by one. The language choice, the view mode and the
 * titles per row are also stored through preference objects using the Context. Callbacks are
 * wrapped in remember, keyed on what they capture, so a new lambda is made only when one of those
 * inputs changes.
 */
@Composable
private fun LazyItemScope.CountryItem(countries: List<Pair<String, String>>, state: BrowseState) {
    // Pairs are code first and label second; only labels are shown, and codes are what the state
    // stores.
    val opts = listOf("Alle") + countries.map { it.second }
    // indexOfFirst gives -1 when no country is set or the code is not listed, so the result is 0
    // ("Alle"); for codes [DE, AT] with "AT" set it is 1+1=2.
    val sel = (countries.indexOfFirst { it.first == state.country } + 1)
    DropdownPill("Land", countries.firstOrNull { it.first == state.country }?.second ?: "Alle", opts, sel,
        active = state.country != null, icon = FIcon.Country,
        onSelect = remember(state, countries) { { i -> state.country = if (i == 0) null else countries[i - 1].first } }
    )
}

@Composable
private fun LazyItemScope.LanguageItem(langs: List<String>, state: BrowseState, context: Context, kind: Kind?) {
    // "?" steht für Einträge ohne Sprachkennung.
    val opts = listOf("Alle") + langs.map { if (it == "?") Lang.tr("Ohne Kennung") else LangTagLogic.name(it) }
    DropdownPill("Sprache", opts.getOrElse(langs.indexOf(state.lang) + 1) { "Alle" }, opts, langs.indexOf(state.lang) + 1,
        active = state.lang != null, icon = FIcon.Country,
        onSelect = remember(state, langs, context, kind) { { i ->
            state.lang = if (i == 0) null else langs[i - 1]
            // Storing after the assignment saves the new value, null included, per kind.
            BrowseLangPrefs.set(context, kind, state.lang)
        } }
    )
}

@Composable
private fun LazyItemScope.SourceItem(sources: List<String>, state: BrowseState) {
    // Quelle -1 bedeutet "Alle".
    val opts = listOf("Alle") + sources
    // state.source is -1 for "Alle" or an index into sources, so adding one gives the dropdown
    // index, and onSelect subtracts one again.
    DropdownPill("Quelle", if (state.source in sources.indices) sources[state.source] else "Alle", opts, state.source + 1,
        active = state.source >= 0, icon = FIcon.Grid,
        onSelect = remember(state) { { i -> state.source = i - 1 } }
    )
}

@Composable
private fun LazyItemScope.ResetItem(state: BrowseState, context: Context, kind: Kind?, req: BrowseReq) {
    FilterPill("Zurücksetzen", active = false, icon = FIcon.Reset,
        onClick = remember(state, context, kind, req) { {
            state.minRi = 0; state.year = "Alle"; state.genre = null; state.country = null
            // The stored language is cleared too, so an earlier choice does not come back from
            // preferences.
            state.lang = null; BrowseLangPrefs.set(context, kind, null)
            // The sort is taken from the request, kept within 0..8.
            state.source = -1; state.sort = req.sort.coerceIn(0, 8)
        } }
    )
}

// Ansicht (Standard-Raster / Kino-Ansicht) + Titel pro Zeile, je global gespeichert.
// Klassisch gilt nie als Kino-Ansicht.
@Composable
private fun LazyItemScope.ViewItem(classic: Boolean, context: Context) {
    val opts = listOf("Raster", "Kino")
    // With classic set, "Raster" is shown even if cinema is stored; a choice still updates the
    // stored flag.
    DropdownPill("Ansicht", opts[if (BrowsePrefs.cinema && !classic) 1 else 0],
        opts, if (BrowsePrefs.cinema && !classic) 1 else 0,
        icon = FIcon.View,
        onSelect = remember(context) { { i -> BrowsePrefs.set(context, i == 1) } }
    )
}

@Composable
private fun LazyItemScope.PerRowItem(classic: Boolean, context: Context) {
    val kinoStyle = BrowsePrefs.cinema && !classic
    // The two modes offer different counts; 0 stands for "Auto".
    val values = if (kinoStyle) listOf(0, 5, 6, 7, 8, 10, 12) else listOf(0, 4, 5, 6, 8, 10, 12)
    val opts = values.map { if (it == 0) "Auto" else it.toString() }
    // The cinema count is used in cinema mode, the normal count otherwise; a stored value not in
    // the list gives -1, clamped to 0, so "Auto" is shown.
    val cur = General.perRow.let { if (kinoStyle) General.kinoPerRow else it }.let { v ->
        values.indexOf(v).coerceAtLeast(0)
    }
    DropdownPill(if (kinoStyle) "Titel pro Zeile (Kino)" else "Titel pro Zeile", opts[cur], opts, cur,
        icon = FIcon.View,
        onSelect = remember(kinoStyle, context, values) { { i ->
            if (kinoStyle) General.setKinoPerRow(context, values[i]) else General.setPerRow(context, values[i])
        } }
    )
}

/*
 * Shows a horizontal row of item posters in a strip across the top. Once an item is selected, a
 * detail screen is placed behind it and slid into view as the reveal progresses. The focused
 * index, the `revealed` flag, the selected item and the animated `progress` are shared between the
 * row, the detail pane, the back handler and the hint. The row content writes to them, and
 * `cinemaViewEffect` re-runs on each focus or list change. The offsets and the hint fade all read
 * `progress`, so a single 0-to-1 animation drives the whole transition.
 */
@Composable
private fun BoxWithConstraintsScope.CinemaView(
    items: List<Item>,
    focusKey: Int,
    requester: FocusRequester,
    browseState: BrowseState,
    detailList: List<Item>,
    onPlay: (Item, String, String, Long) -> Unit,
    onItemSelected: (Item) -> Unit,
    onSecondaryAction: (PersonRef) -> Unit,
    listState: LazyListState,
) {
    // A zero or negative configured count falls back to 8 cards per row.
    val perRow = if (General.kinoPerRow > 0) General.kinoPerRow else 8
    // Poster size from the row width left per card, capped at 40% of the height
    val cardW = minOf(
        (maxWidth - rowPadX * 2 - dpx(20) * (perRow - 1)) / perRow * 1.5f,
        maxHeight * 0.40f,
    ).coerceAtLeast(dpx(160))
    // `cardH` equals the per-card slot width unless the height cap or the 160 floor applies. For
    // example, a slot of 200 gives `cardW` 300 and `cardH` 200.
    val cardH = cardW / 1.5f
    // The strip's height is `cardW` plus 56. The detail pane is moved by `slide`, which is 24 less
    // than the strip height.
    val strip = cardW + dpx(56)
    val slide = strip - dpx(24)
    // Re-created whenever `focusKey` changes, starting from the stored focus. With an empty list,
    // `max(-1, 0)` makes the range 0..0, so `coerceIn` never gets a lower bound above the upper
    // one.
    val focusState = remember(focusKey) { mutableIntStateOf(browseState.focused.coerceIn(0, kotlin.math.max(items.lastIndex, 0))) }
    val revealed = remember { mutableStateOf(false) }
    // Motion setting 0 jumps straight to the target, 1 animates over 300 ms, and any other value
    // over 480 ms.
    val progress = animateFloatAsState(
        targetValue = if (revealed.value) 1f else 0f,
        animationSpec = when (Look.motion) {
            0 -> snap()
            1 -> tween(300, easing = FastOutSlowInEasing)
            else -> tween(480, easing = FastOutSlowInEasing)
        },
        label = "cin",
    )
    val reqScope = rememberCoroutineScope()
    val selectedItem = remember { mutableStateOf<Item?>(null) }
    val activeIndex = focusState.intValue
    // Keyed on the focused index and the list, so each change cancels the running effect and
    // starts it again with the same shared state holders.
    LaunchedEffect(activeIndex, items) { cinemaViewEffect(items, revealed, focusState, selectedItem) }
    // Back is only intercepted while the detail is revealed. Otherwise it passes to outer
    // handlers.
    BackHandler(enabled = revealed.value) { restoreFocus(reqScope, revealed, requester) }
    val shown = selectedItem.value
    // Keying on the id discards the previous detail's remembered state when the selection changes.
    if (shown != null) key(shown.id) {
        Box(
            Modifier
                .fillMaxSize()
                .offset { detailOffset(slide, progress, this) }
                .onFocusChanged { onDetailFocus(revealed, it) },
        ) {
            DetailScreen(
                item = shown, all = detailList,
                onPlay = { title, url, pos -> playItem(onPlay, shown, title, url, pos) },
                onSelect = onItemSelected, onSecondary = onSecondaryAction, onClose = ::dismissDetail,
                standalone = true, visible = revealed.value, onLoaded = { focusDetail(reqScope, revealed, requester) },
                compact = revealed.value,
            )
        }
    }
    // The hint is removed from composition once the reveal is essentially complete.
    if (progress.value < 0.99f) {
        Row(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(end = dpx(28), bottom = dpx(18))
                .graphicsLayer { revealLayer(progress, this) }
                .clip(RoundedCornerShape(dpx(20)))
                .background(Tok.glass)
                .padding(horizontal = dpx(16), vertical = dpx(6)),
            horizontalArrangement = Arrangement.spacedBy(dpx(8)),
            verticalAlignment = Alignment.CenterVertically,
        ) { IconLabel(AIcon.Down, "Runter für Details und Abspielen", muted, 14.sp, iconSize = 16.dp, maxLines = 1) }
    }
    // Declared after the detail pane, so the strip draws over it and covers it until the offset
    // moves it away.
    Box(
        Modifier
            .fillMaxWidth()
            .height(strip)
            .offset { bannerOffset(strip, progress, this) }
            .background(bg),
    ) {
        val cinemaPageState = listState
        // Given the list state and the current focus index so the row can follow the focused card.
        CenterFollow(cinemaPageState, focusState.intValue)
        Box(Modifier.fillMaxSize()) {
        val contentPadding = PaddingValues(rowPadX, dpx(20))
        val arrangement = Arrangement.spacedBy(dpx(20))
        LazyRow(
            Modifier.fillMaxSize(), cinemaPageState, contentPadding,
            horizontalArrangement = arrangement, verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 1.5 ratio matches the factor used to derive `cardW` from `cardH` above.
            rowContent(items, focusState, browseState, requester, cardH, 1.5f, selectedItem, revealed, this)
        }}
    }
}

/*
 * Supplies small helpers for the browse screen's cinema row: thin read and write wrappers around
 * Compose state holders, focus handling, and layout values derived from a shared scale state. The
 * focus helpers clear a Boolean flag and then request focus from a coroutine. The offset and alpha
 * helpers all read the same scale state, so one changing value moves and fades the row together.
 * The LazyListScope extension emits one CinemaRowItem per item and passes the shared selection,
 * focus and item state down to each one.
 */
fun readIntState(state: MutableIntState): Int = state.value

fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readItemState(state: MutableState<Item?>): Item? = state.value

fun resetAndRequestFocus(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    requester: FocusRequester
) {
    // The flag is cleared at once, but the focus request runs later in the launched coroutine, so
    // callers should not expect focus to have moved when this function returns.
    writeBooleanState(state, false)
    scope.launch { requester.requestFocus() }
}

// Vertical offset only; x stays 0.
fun cinemaOffsetScaled(scaleFactor: Float, scale: State<Float>, density: Density): IntOffset {
    // The dp value is converted to pixels and scaled by one minus the scale. For example, 100dp at
    // density 2 gives 200px, and a scale of 0.25 gives y = 150. The offset reaches 0 at scale 1.
    return IntOffset(
        x = 0,
        y = (density.run { scaleFactor.dp.toPx() } * (1f - readFloatState(scale))).toInt()
    )
}

fun onCinemaFocusChanged(
    hasFocus: MutableState<Boolean>,
    focusState: FocusState
) {
    // This only ever sets the flag to true; the resetAndRequestFocus helpers are what set it back
    // to false.
    if (focusState.hasFocus && !readBooleanState(hasFocus)) {
        writeBooleanState(hasFocus, true)
    }
}

// The callback takes the title before the url.
fun invokeItemCallback(
    callback: (Item, String, String, Long) -> Unit,
    item: Item,
    url: String,
    title: String,
    resumePosMs: Long
) {
    // Title and url are swapped here to match the callback's parameter order.
    callback(item, title, url, resumePosMs)
}

fun emptyCinemaCallback() {}

fun resetAndRequestFocusFromRow(
    scope: CoroutineScope,
    state: MutableState<Boolean>,
    requester: FocusRequester
) {
    writeBooleanState(state, false)
    scope.launch { requester.requestFocus() }
}

fun applyFadeAlpha(scale: State<Float>, graphicsLayer: GraphicsLayerScope) {
    // The alpha is 1 minus the scale, so a scale of 0.25 gives alpha 0.75, and the item is fully
    // transparent at scale 1.
    graphicsLayer.alpha = 1f - readFloatState(scale)
}

// Vertical offset only; x stays 0.
fun cinemaOffsetNegative(scaleFactor: Float, scale: State<Float>, density: Density): IntOffset {
    // The pixel product is truncated before it is negated. For example, 200px times 0.25 gives y =
    // -50.
    return IntOffset(
        x = 0,
        y = -(density.run { scaleFactor.dp.toPx() } * readFloatState(scale)).toInt()
    )
}

fun LazyListScope.cinemaRowItems(
    items: List<Item>,
    selectedIndex: MutableIntState,
    browseState: BrowseState,
    selectedChipFocusRequester: FocusRequester,
    cinemaWidth: Float,
    cinemaHeight: Float,
    isCinemaHasFocus: MutableState<Boolean>,
    selectedItem: MutableState<Item?>
) {
    // Each row compares its index with selectedIndex during composition, so changing selectedIndex
    // recomposes the rows that read it.
    itemsIndexed(items) { idx, item ->
        CinemaRowItem(
            idx = idx,
            item = item,
            isSelected = idx == readIntState(selectedIndex),
            browseState = browseState,
            upFocus = selectedChipFocusRequester,
            itemWidth = cinemaWidth,
            itemSpacing = cinemaHeight,
            isCinemaHasFocus = isCinemaHasFocus,
            selectedItem = selectedItem
        )
    }
}

private fun setBrowseIntStateFirst(state: MutableIntState, value: Int) {
    state.value = value
}

private fun setBrowseIntStateSecond(state: MutableIntState, value: Int) {
    state.value = value
}

private fun readFacets(state: State<Facets?>): Facets? = state.value

private fun readItemList(state: State<List<Item>>): List<Item> = state.value

fun setCinemaIntState(state: MutableIntState, value: Int) {
    state.value = value
}

private fun readFloatState(state: State<Float>): Float = state.value

fun writeItemState(state: MutableState<Item?>, item: Item?) {
    state.value = item
}

fun readBooleanValue(state: State<Boolean>): Boolean = state.value

/*
 * Builds the filter row of a browse list as a sequence of lazy-list items, each a DropdownPill
 * that shows one field of BrowseState and writes the chosen option straight back into it. The sort
 * and rating pills store an index into a fixed label list, while the year and genre pills store
 * the chosen text. The small helpers below wrap reads and writes of Compose state holders.
 * onClassifierReloaded resets the scroll and focus position, bumps a refresh counter and marks a
 * refresh as pending.
 */
/**
 * Items are emitted in a fixed order. Genre and extra pills appear only when their lists are
 * non-empty, and the playlist pill appears only when there are at least two playlists.
 */
private fun LazyListScope.buildFilterRow(
    genres: List<String>,
    extras: List<String>,
    playlists: List<String>,
    state: BrowseState,
    req: BrowseReq,
    sortFocus: FocusRequester,
    years: List<String>,
    context: android.content.Context,
    host: Kind,
    isElch: Boolean,
) {
    item { sortFilterItem(state, req, sortFocus) }
    item { ratingFilterItem(state) }
    item { yearFilterItem(state, years) }
    if (genres.isNotEmpty()) item { genreFilterItem(genres, state) }
    if (extras.isNotEmpty()) item { extraFilterItem(extras, state) }
    if (playlists.size > 1) item { playlistFilterItem(playlists, state, context, host) }
    // Source names are read from PlaylistStore each time this builder runs, and the source pill is
    // shown only when there are at least two sources.
    val sourceNames = PlaylistStore.sourceNames
    if (sourceNames.size > 1) item { sourceFilterItem(sourceNames, state) }
    item { actionFilterItem(state, context, host, req) }
    item { flagFilterItem(isElch, context) }
    item { flagToggleItem(isElch, context) }
}

@Composable
private fun LazyItemScope.sortFilterItem(state: BrowseState, req: BrowseReq, sortFocus: FocusRequester) {
    
            // active is true when the current sort differs from the sort carried in req, so the
            // baseline comes from the request rather than from index 0.
            DropdownPill(
                label = "Sortierung",
                value = SORTS[state.sort],
                options = SORTS,
                selectedIndex = state.sort,
                active = state.sort != req.sort,
                modifier = Modifier.focusRequester(sortFocus),
                icon = FIcon.Sort,
                onSelect = { state.sort = it },
            )
}

@Composable
private fun LazyItemScope.ratingFilterItem(state: BrowseState) {
    
            DropdownPill(
                label = "Rating",
                value = RATING_LABELS[state.minRi],
                options = RATING_LABELS,
                selectedIndex = state.minRi,
                active = state.minRi != 0,
                icon = FIcon.Rating,
                onSelect = { state.minRi = it },
            )
}

@Composable
private fun LazyItemScope.yearFilterItem(state: BrowseState, years: List<String>) {
    
            // If state.year is not in years, indexOf returns -1 and the selection falls back to 0;
            // for example, with years ["Alle", "2024"] and state.year "1999", entry 0 is
            // highlighted.
            DropdownPill(
                label = "Jahr",
                value = state.year,
                options = years,
                selectedIndex = years.indexOf(state.year).coerceAtLeast(0),
                active = state.year != "Alle",
                icon = FIcon.Year,
                onSelect = { state.year = years[it] },
            )
}

@Composable
private fun LazyItemScope.genreFilterItem(genres: List<String>, state: BrowseState) {
    // "Alle" is prepended so that option 0 stands for no genre filter, and each real genre is
    // shifted by one; with genres ["Drama"], selecting 1 stores "Drama" and selecting 0 stores
    // null.
    val genreOptions = listOf("Alle") + genres
            DropdownPill(
                label = "Genre",
                value = state.genre ?: "Alle",
                options = genreOptions,
                selectedIndex = genreOptions.indexOf(state.genre).coerceAtLeast(0),
                active = state.genre != null,
                icon = FIcon.Genre,
                onSelect = { state.genre = if (it == 0) null else genreOptions[it] },
            )
}

/**
 * These wrappers only read or assign the holder's value; read during composition, they register
 * the state so that a later change recomposes the reader.
 */
private fun readRefreshPending(state: MutableState<Boolean>): Boolean = state.value

private fun setRefreshPending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readRefreshKey(state: MutableIntState): Int = state.intValue

private fun readRowFocused(state: MutableState<Boolean>): Boolean = state.value

private fun setRowFocused(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun invokeAction(action: () -> Unit) {
    action()
}

// Focus requests may fail when the target is not attached yet; such failures are ignored.
private fun requestFocusSafely(requester: FocusRequester) {
    runCatching { requester.requestFocus() }
}

// Resets the browse position after the classifier data changed and schedules a refresh.
private fun onClassifierReloaded(
    state: BrowseState,
    firstIndex: MutableIntState,
    refreshKey: MutableIntState,
    refreshPending: MutableState<Boolean>,
) {
    // The order of steps matters: the current Classifier version is recorded first, then focus and
    // first index go back to 0, the refresh key is incremented (for example, 3 becomes 4), and
    // finally the pending flag is set.
    state.ver = Classifier.version
    state.focused = 0
    setFirstIndex(firstIndex, 0)
    setRefreshKey(refreshKey, readRefreshKey(refreshKey) + 1)
    setRefreshPending(refreshPending, true)
}

/**
 * hasFocus is true when the row itself or any of its children holds focus, so moving focus between
 * pills keeps the flag true.
 */
private fun onRowFocusChanged(rowFocused: MutableState<Boolean>, focus: FocusState) {
    setRowFocused(rowFocused, focus.hasFocus)
}

private fun ignoreItemClick(item: Item, title: String, qualityPill: String, id: Long) {
}

private fun ignorePersonClick(person: PersonRef) {
}

/*
 * Helpers for the browse screen that read and change one shared BrowseState. They reset its
 * filters, fill a lazy grid with items, show which item has focus out of how many, and host the
 * cinema view. Grid cells and the cinema view get their content from builder functions elsewhere
 * in the package, which receive the same state and focus requesters.
 */
/**
 * Moves focus to the requester first; runCatching drops the error if it cannot take focus yet. It
 * then sets every filter back to its default and clears the saved language choice for this kind.
 * The sort comes from req, clamped to 0..8, so a sort of 12 becomes 8 and -3 becomes 0.
 */
fun resetFilters(scope: BoxScope, state: BrowseState, context: Context, kind: Kind, req: BrowseReq, requester: FocusRequester, ) {
        runCatching { requester.requestFocus() }
        state.minRi = 0; state.year = "Alle"; state.genre = null
        state.country = null; state.lang = null
        BrowseLangPrefs.set(context, kind, null)
        state.source = -1; state.sort = req.sort.coerceIn(0, 8)
    }

/**
 * Adds one grid cell per item, so an empty list adds none. The item's content type and its cell
 * content come from helper builders that receive the state, restoreFocus, callback and sizes.
 */
fun LazyGridScope.populateGrid(items: List<Item>, land: Boolean, state: BrowseState, restoreFocus: FocusRequester, onOpen: (Item) -> Unit, cardW: Float, ncols: Int, restoreIdx: MutableIntState) {
                items(items.size, contentType = gridItemContentType(items, land),
                        itemContent = gridItemContent(items, state, restoreFocus, onOpen, cardW, land, ncols, restoreIdx)
                    )
            }

@Composable
private fun FocusCounter(state: BrowseState, i: Int) {
                // The position is capped at i, so focused 9 with i = 5 reads "5 / 5", and focused
                // 0 with i = 0 reads "0 / 0".
                val s = "${minOf(state.focused + 1, i)} / $i"
                Text(
                    s,
                    Modifier.clip(
                        RoundedCornerShape(
                            50
                        )
                    ).background(surf2)
                        .padding(horizontal = 14.dp, vertical = 5.dp),
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
            }

@Composable
private fun CinemaView(list: List<Item>, state: BrowseState, rowState: LazyListState, restoreIdx: Int, restoreFocus: FocusRequester, all: List<Item>, onPlay: (Item, String, String, Long) -> Unit, onPerson: (PersonRef) -> Unit, onOpen: (Item) -> Unit, jumpTick: Int = 0, ) {
    // Fills the space and clips to its bounds, so anything the content draws outside this area
    // stays hidden. Its own constraints scope is the receiver of the BoxWithConstraintsScope
    // CinemaView above, which takes the list first and the jump tick (its focusKey) second.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .clipToBounds(),
        propagateMinConstraints = false
    ) {
        this.CinemaView(
            list,
            jumpTick,
            restoreFocus,
            state,
            all,
            onPlay,
            onOpen,
            onPerson,
            rowState,
        )
    }
}

/*
 * The pieces the screen above calls by name: the list loader, the chip-row and content builders,
 * one grid cell, the cinema-row helpers and small state setters. Each hands on to the helper of
 * this package it pairs with (loadList -> loadFilteredList, cinemaViewEffect -> advanceCinemaView,
 * restoreFocus -> resetAndRequestFocus, rowContent -> CinemaPosterCell, ...).
 */

internal suspend fun loadList(req: BrowseReq, key: BrowseKey): List<Item> = loadFilteredList(req, key)

/** Merkt den fokussierten Index im Zustand. */
internal fun BrowseState.setFocused(i: Int) { focused = i }

private fun setFirstIndex(state: MutableIntState, value: Int) = setBrowseIntStateFirst(state, value)

private fun setRefreshKey(state: MutableIntState, value: Int) = setBrowseIntStateSecond(state, value)

private suspend fun cinemaViewEffect(items: List<Item>, revealed: MutableState<Boolean>, cur: MutableIntState, shown: MutableState<Item?>) =
    advanceCinemaView(items, revealed, cur, shown)

private fun restoreFocus(scope: CoroutineScope, revealed: MutableState<Boolean>, requester: FocusRequester) =
    resetAndRequestFocus(scope, revealed, requester)

/** Detail pane: starts [slide] below and reaches 0 when the reveal is done. */
private fun detailOffset(slide: androidx.compose.ui.unit.Dp, progress: State<Float>, density: Density): IntOffset =
    cinemaOffsetScaled(slide.value, progress, density)

/** Poster strip: moves up by its own height as the reveal progresses. */
private fun bannerOffset(strip: androidx.compose.ui.unit.Dp, progress: State<Float>, density: Density): IntOffset =
    cinemaOffsetNegative(strip.value, progress, density)

private fun revealLayer(progress: State<Float>, layer: GraphicsLayerScope) = applyFadeAlpha(progress, layer)

private fun onDetailFocus(revealed: MutableState<Boolean>, focus: FocusState) = onCinemaFocusChanged(revealed, focus)

/** The embedded detail reports title, url, position; the screen's callback wants the item first. */
private fun playItem(onPlay: (Item, String, String, Long) -> Unit, item: Item, title: String, url: String, pos: Long) =
    invokeItemCallback(onPlay, item, url, title, pos)

private fun dismissDetail() = emptyCinemaCallback()

/** A detail that finished loading while still hidden leaves the focus on the poster row. */
private fun focusDetail(scope: CoroutineScope, revealed: MutableState<Boolean>, requester: FocusRequester) {
    if (!readBooleanState(revealed)) resetAndRequestFocusFromRow(scope, revealed, requester)
}

/** One CinemaPosterCell per item; keys carry the position, as playlists can repeat an id. */
private fun rowContent(
    items: List<Item>, cur: MutableIntState, browseState: BrowseState, posterReq: FocusRequester,
    width: androidx.compose.ui.unit.Dp, aspect: Float, shown: MutableState<Item?>, open: MutableState<Boolean>,
    scope: LazyListScope,
) {
    val cell = CinemaPosterCell(items, cur, browseState, posterReq, width, aspect, shown, open)
    scope.items(items.size, key = CinemaItemKey({ i, it -> "${it.id}#$i" }, items), contentType = CinemaItemType(items)) { i -> cell(this, i) }
}

/** Row card of [cinemaRowItems]: the selected card carries [upFocus]; a click shows the item. */
@Composable
internal fun CinemaRowItem(
    idx: Int, item: Item, isSelected: Boolean, browseState: BrowseState, upFocus: FocusRequester,
    itemWidth: Float, itemSpacing: Float, isCinemaHasFocus: MutableState<Boolean>, selectedItem: MutableState<Item?>,
) {
    val mod = Modifier
        .onFocusChanged { if (it.hasFocus) browseState.setFocused(idx) }
        .then(if (isSelected) Modifier.focusRequester(upFocus) else Modifier)
    RowPosterCard(item, itemWidth.dp, mod, 0, if (itemWidth > 0f) itemSpacing / itemWidth else 1.5f, false) {
        writeItemState(selectedItem, item)
        writeBooleanState(isCinemaHasFocus, true)
    }
}

private fun gridItemContentType(items: List<Item>, land: Boolean): (Int) -> Any? = BrowseGridItemType(items, land)

/** Cell content of the browse grid (the same card choice as BrowseGridItemType). */
private fun gridItemContent(
    items: List<Item>, state: BrowseState, restoreFocus: FocusRequester, onOpen: (Item) -> Unit,
    cardW: Float, land: Boolean, ncols: Int, restoreIdx: MutableIntState,
): @Composable LazyGridItemScope.(Int) -> Unit = { idx ->
    BrowseGridCell(items, state, restoreFocus, onOpen, cardW, land, ncols, restoreIdx, idx)
}

@Composable
private fun BrowseGridCell(
    items: List<Item>, state: BrowseState, restoreFocus: FocusRequester, onOpen: (Item) -> Unit,
    cardW: Float, land: Boolean, ncols: Int, restoreIdx: MutableIntState, idx: Int,
) {
    val item = items[idx]
    val onFocus = remember(state, idx) { FocusIndexSetter(state, idx) }
    // Only the cell at the restore index carries the shared requester.
    val itemModifier = Modifier.onFocusChanged(onFocus)
        .then(if (idx == restoreIdx.intValue) Modifier.focusRequester(restoreFocus) else Modifier)
    if (item.kind == Kind.LIVE) {
        PosterCard(item, remember(onOpen, item) { LivePosterOpenAction(onOpen, item) },
            Modifier.width(cardW.dp).then(itemModifier), fixedPosterHeight = (cardW * 1.5f).dp - 42.dp)
    } else if (land) {
        LandscapeCard(item, Modifier.width(cardW.dp).then(itemModifier), null, remember(onOpen, item) { LandscapeOpenAction(onOpen, item) })
    } else {
        // Cards in the right half of a row open towards the left.
        val side = if (idx % ncols >= ncols / 2) 2 else 1
        RowPosterCard(item, cardW.dp, itemModifier, side, onClick = remember(onOpen, item) { RowPosterOpenAction(onOpen, item) })
    }
}

/** Country pill from bare country codes. */
@Composable
private fun LazyItemScope.extraFilterItem(extras: List<String>, state: BrowseState) =
    CountryItem(extras.map { it to countryName(it) }, state)

@Composable
private fun LazyItemScope.playlistFilterItem(playlists: List<String>, state: BrowseState, context: Context, host: Kind) =
    LanguageItem(playlists, state, context, host)

@Composable
private fun LazyItemScope.sourceFilterItem(sources: List<String>, state: BrowseState) = SourceItem(sources, state)

@Composable
private fun LazyItemScope.actionFilterItem(state: BrowseState, context: Context, host: Kind, req: BrowseReq) =
    ResetItem(state, context, host, req)

@Composable
private fun LazyItemScope.flagFilterItem(classic: Boolean, context: Context) = ViewItem(classic, context)

@Composable
private fun LazyItemScope.flagToggleItem(classic: Boolean, context: Context) = PerRowItem(classic, context)

/**
 * The chip row: sort, rating, year, then genre, country, language and source when there is a
 * choice, reset, view and titles per row. The touch layout never uses the cinema view.
 */
private fun buildChipRow(
    genres: List<String>, countries: List<Pair<String, String>>, langs: List<String>, state: BrowseState,
    req: BrowseReq, sortFocus: FocusRequester, years: List<String>, context: Context, kind: Kind?,
    compact: Boolean, scope: LazyListScope,
) = with(scope) {
    item { sortFilterItem(state, req, sortFocus) }
    item { ratingFilterItem(state) }
    item { yearFilterItem(state, years) }
    if (genres.isNotEmpty()) item { genreFilterItem(genres, state) }
    if (countries.isNotEmpty()) item { CountryItem(countries, state) }
    if (langs.isNotEmpty()) item { LanguageItem(langs, state, context, kind) }
    val sourceNames = PlaylistStore.sourceNames
    if (sourceNames.size > 1) item { SourceItem(sourceNames, state) }
    item { ResetItem(state, context, kind, req) }
    if (!compact) item { ViewItem(compact, context) }
    item { PerRowItem(compact, context) }
}

/**
 * Content below the chips: a loading line, an empty hint with a reset pill, the cinema view or
 * the grid. The grid's columns come from "Titel pro Zeile" (else the grid setting), its card size
 * from the width and the number of rows to show.
 */
@Composable
private fun buildGrid(
    ready: Boolean, items: List<Item>, cols: Int, gridRows: Int, compact: Boolean, state: BrowseState,
    listState: LazyListState, showFocusReq: FocusRequester, all: List<Item>,
    onPlay: (Item, String, String, Long) -> Unit, onPerson: (PersonRef) -> Unit, onOpen: (Item) -> Unit,
    context: Context, kind: Kind?, req: BrowseReq, focusReq: FocusRequester, focused: MutableIntState,
    restore: MutableIntState, gridState: LazyGridState, scope: BoxWithConstraintsScope,
) {
    if (!ready) {
        Text("Lade …", Modifier.padding(top = 24.dp), color = muted, fontSize = 16.sp)
        return
    }
    if (items.isEmpty()) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.padding(top = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Keine Titel für diese Filter.", color = muted, fontSize = 16.sp)
                if (kind != null) PillButton("Filter zurücksetzen", onClick = { resetFilters(this@Box, state, context, kind, req, focusReq) })
            }
        }
        return
    }
    if (BrowsePrefs.cinema && !compact) {
        CinemaView(items, state, listState, restore.intValue, showFocusReq, all, onPlay, onPerson, onOpen, focused.intValue)
        return
    }
    val ncols = (if (General.perRow > 0) General.perRow else cols).coerceAtLeast(1)
    val gap = if (compact) 10.dp else 16.dp
    val rows = gridRows.coerceAtLeast(1)
    val cardW = minOf(
        (scope.maxWidth - gap * (ncols - 1)) / ncols,
        ((scope.maxHeight - gap * (rows - 1)) / rows - 42.dp) / 1.5f,
    ).coerceAtLeast(60.dp).value
    // The focus goes back to the title focused last time.
    LaunchedEffect(Unit) { restore.intValue = state.focused.coerceIn(0, items.lastIndex) }
    LazyVerticalGrid(
        columns = GridCells.Fixed(ncols),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalArrangement = Arrangement.spacedBy(gap),
    ) {
        populateGrid(items, false, state, showFocusReq, onOpen, cardW, ncols, restore)
    }
}

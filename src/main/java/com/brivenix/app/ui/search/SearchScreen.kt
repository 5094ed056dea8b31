/*
 * Builds the search screen. On compact touch layouts it hands everything to MobileSearch.
 * Otherwise it shows a left column with recent-query chips, word suggestions, filter chips and
 * either a text field or an on-screen D-pad keyboard, and a right column with an info panel above
 * the result rows. The query lives in viewModel.query. Hits arrive as a (query, results) pair and
 * are only shown while that query equals the trimmed current query. The filter index chooses which
 * of the movie, series and live lists reach the rows, and the item reported through
 * LocalSearchFocus drives the info panel.
 */
package com.brivenix.app.ui.search

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import coil.compose.AsyncImage
import com.brivenix.app.data.Epg
import com.brivenix.app.data.Meta
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.VoiceSearch
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.WordSuggest
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.IconLabel
import com.brivenix.app.ui.common.LastFocus
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.PosterCard
import com.brivenix.app.ui.common.RemoteUi
import com.brivenix.app.ui.common.RowStates
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.menuKeys
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.sidebarPad
import com.brivenix.app.ui.common.surf
import com.brivenix.app.ui.common.surf2
import com.brivenix.app.ui.home.PillMemory
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val S_SORT_AZ = 6
private const val S_SORT_PLAYLIST = 8
/**
 * The index order matches the filter values used below: 0 shows every section, 1 movies, 2 series,
 * 3 live and 4 only the live channels that SearchSport accepts.
 * The list index is the value passed to setFilter and compared with model.filter, so reordering
 * these labels changes which filter each index selects.
 */
val SEARCH_FILTERS = listOf("Alle", "Filme", "Serien", "Live TV", "Sport")

/**
 * Result rows report the item that currently holds focus.
 * The default is a no-op, so cards report focus to nothing unless a provider supplies a callback;
 * without a provider, the default lambda ignores the Item it receives.
 */
val LocalSearchFocus: ProvidableCompositionLocal<(Item) -> Unit> =
    compositionLocalOf { {} }

// ---- screen ----
@Composable
fun SearchScreen(
    tab: Int,
    state: LazyListState,
    onOpen: (Item) -> Unit,
    onBrowse: (BrowseReq) -> Unit,
    onTab: (Int) -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current
    if (compactTouchLayout()) {
        // Returning early means compact touch devices never run the startup focus loop, the back
        // handler or any other TV-layout state below.
        MobileSearch(onOpen, onTab, viewModel); return
    }
    val scope = rememberCoroutineScope()
    val suggest by viewModel.suggestions.collectAsState()
    val keyRm = remember { FocusRequester() }
    val history by viewModel.history.collectAsState()
    val recentQueries by viewModel.recentQueries.collectAsState()
    val devW = viewModel.cardWidth
    val keyRs = remember { FocusRequester() }
    val keyRl = remember { FocusRequester() }
    // SideEffect runs after every successful composition, so the tab is passed to syncFocusTab
    // again each time the screen recomposes.
    SideEffect { syncFocusTab(tab) }

    // Starts from VoiceSearch.available and turns false when launching the speech intent throws,
    // which replaces the voice action passed to the keyboard with null.
    var hasVoice by remember { mutableStateOf(VoiceSearch.available(ctx)) }
    // Voice input
    val speechLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { res: ActivityResult -> handleVoiceResult(viewModel, res) }
    // Back first clears this flag and only leaves to tab 0 when it is already false.
    var fieldFocused by remember { mutableStateOf(false) }
    var focusedItem by remember { mutableStateOf<Item?>(null) }

    // Move focus to the content row unless a focus is pending or the field got focus.
    LaunchedEffect(Unit) {
        // A pending LastFocus target wins, so the startup focus move and the focus-tab reset are
        // skipped entirely.
        if (LastFocus.pending != null) return@LaunchedEffect
        AppNav.focusTab = -1
        // Polls every 100 ms for up to 20 tries, about two seconds, because the requester may not
        // be attached yet; runCatching absorbs those failures and the loop ends early once the
        // field reports focus.
        repeat(20) {
            delay(100)
            if (fieldFocused) return@LaunchedEffect
            runCatching { ContentFocus.req.requestFocus() }
        }
    }

    // Trimming keeps trailing spaces from making results look stale; typing "ab " still matches
    // hits stored for "ab".
    val debounceQ = viewModel.query.trim()
    val hitsPair by viewModel.hits.collectAsState()
    // results still belong to an older query
    val pending = debounceQ.length >= 2 && hitsPair.first != debounceQ
    val hits = if (debounceQ.length >= 2 && !pending) hitsPair.second else SearchHits()
    val (allMovies, allSeries, allLive) = hits
    val filter = viewModel.filter

    // suggestions for the last typed word
    val suggestions = remember(viewModel.query, suggest) { suggest?.suggest(WordSuggest.lastWord(viewModel.query)) ?: emptyList<String>() }
    // The "Sport" filter keeps only sport live channels.
    val sportLive = remember(allLive, filter == 4) { if (filter == 4) allLive.filter { SearchSport.isSport(it) } else emptyList() }
    // per filter only the relevant result sections
    val rl = when (filter) {
        0, 3 -> allLive
        4 -> sportLive
        else -> emptyList()
    }
    val rs = if (filter == 0 || filter == 2) allSeries else emptyList()
    val rm = if (filter == 0 || filter == 1) allMovies else emptyList()

    // first non-empty result row
    val effFocusKey = when {
        rm.isNotEmpty() -> "rm"
        rs.isNotEmpty() -> "rs"
        rl.isNotEmpty() -> "rl"
        else -> ""
    }
    BackHandler { if (fieldFocused) fieldFocused = false else onTab(0) }
    Box(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxSize().sidebarPad()) {

            // left fixed input/keyboard column
            Column(Modifier.width(430.dp).fillMaxHeight().padding(start = DS.pageX, top = 16.dp, bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Spacer(Modifier.weight(1f))
                // compact rows: last searches + recommendations for the current word
                val recent = recentQueries.take(6)
                if (recent.isNotEmpty()) {
                    // At most six recent queries are shown, each chip wired to keyRl.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { recentQueryChips(recent, viewModel, keyRl) }
                }
                if (suggestions.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { suggestionChips(suggestions, keyRm, viewModel) }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { filterChips(viewModel) }
                // System keyboard replaces the D-pad grid.
                if (viewModel.systemKeyboard) {
                    // With the system keyboard, ContentFocus.req sits on the text field itself, so
                    // the startup loop focuses the field and its focus changes set fieldFocused
                    // directly.
                    Field(viewModel.query, { viewModel.query = it }, "Filme, Serien oder Sender suchen…", Modifier.fillMaxWidth(),
                        Modifier.focusRequester(ContentFocus.req).onFocusChanged { fieldFocused = it.isFocused },
                        onClear = { viewModel.query = "" })
                } else {
                    // In D-pad mode the field carries no requester; ContentFocus.req and the focus
                    // callback go to SearchKeyboard instead.
                    Field(viewModel.query, { viewModel.query = it }, "Filme, Serien oder Sender suchen…", Modifier.fillMaxWidth(), onClear = { viewModel.query = "" })
                    // The positional callbacks append a character, add a space, drop the last one,
                    // clear, open the phone remote card, and launch voice (or null). The last one requests keyRs
                    // only when a result row exists and returns whether that request succeeded.
                    SearchKeyboard(
                        Modifier.fillMaxWidth(),
                        { viewModel.query += it },
                        { viewModel.query += " " },
                        { viewModel.query = viewModel.query.dropLast(1) },
                        { viewModel.query = "" },
                        { showRemoteControl() },
                        if (hasVoice) {
                            { runCatching { speechLauncher.launch(VoiceSearch.intent()) }.onFailure { hasVoice = false } }
                        } else null,
                        ContentFocus.req,
                        { fieldFocused = it },
                        { effFocusKey.isNotEmpty() && runCatching { keyRs.requestFocus() }.getOrDefault(false) },
                    )
                }
            }

            // right column: Hero + results
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // The panel falls back from the focused item to the first movie, series or live
                // hit, and then to the first history entry; with all of these empty it receives
                // null.
                val shownItem = focusedItem ?: rm.firstOrNull() ?: rs.firstOrNull() ?: rl.firstOrNull() ?: history.firstOrNull()
                SearchInfoPanel(shownItem, Modifier.fillMaxWidth().height(190.dp).padding(start = 24.dp, top = 16.dp, end = DS.pageX))
                // Result rows report the focused item to the info panel.
                CompositionLocalProvider(LocalSearchFocus provides { item -> focusedItem = item }) {
                    // Rows get the already-filtered lists, the pending flag and effFocusKey, so
                    // they render the same stale-result and filter decisions made above.
                    SearchResults(Modifier.weight(1f), state, filter, onTab, debounceQ, history, devW, onOpen, onBrowse, viewModel, pending, rm, rs, rl, effFocusKey, keyRs)
                }
            }
        }
    }
}


/*
 * Top-level helpers for the search screen that turn UI events into calls on SearchViewModel,
 * NavState, ContentFocus and RemoteUi. Typed, edited and appended query text is cut to 60
 * characters before it reaches setQuery. The chip rows render history, word suggestions and
 * filters. Voice search starts through an activity result launcher, and its result is passed to
 * voiceQuery. The focus helpers share FocusRequesters and a MutableState<Boolean> that records
 * whether the search field holds focus.
 */
/**
 * Sets the same index on both NavState and ContentFocus so that navigation and content focus stay
 * on the same tab.
 */
fun selectTab(index: Int) { NavState.tab = index; ContentFocus.tab = index }

fun handleVoiceResult(model: SearchViewModel, result: ActivityResult) {
    // Only the first recognizer result is used, and missing data or a blank text is ignored.
    result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        ?.firstOrNull()?.takeIf { it.isNotBlank() }?.let { model.voiceQuery(it) }
}

// Falls back to resetting the tab when the content area can't take focus.
fun requestSearchFocus(resetFocus: (Int) -> Unit, searchFocused: MutableState<Boolean>) {
    if (!searchFocused.value) {
        // Skipped when the search field is focused, which goes straight to resetFocus(0); an
        // exception from requestFocus counts as false.
        if (runCatching { ContentFocus.req.requestFocus() }.getOrDefault(false)) return
    }
    resetFocus(0)
}

@Composable
fun FlowRowScope.historyChips(queries: List<String>, model: SearchViewModel, refocus: FocusRequester) {
    // Only the first chip gets the refocus requester, and both menu-key callbacks forget that
    // query.
    queries.forEachIndexed { i, q ->
        MiniChip(
            q, false,
            (if (i == 0) Modifier.focusRequester(refocus) else Modifier)
                .menuKeys({ model.forgetQuery(q) }, { model.forgetQuery(q) }),
            true,
            { model.setQuery(q) }
        )
    }
    MiniChip("Verlauf löschen", false) { model.clearQueries() }
}

@Composable
fun FlowRowScope.suggestionChips(chips: List<String>, refocusSuggest: FocusRequester, model: SearchViewModel) {
    // The label is capitalised for display only, and WordSuggest.apply receives the raw word
    // together with the current query.
    chips.forEachIndexed { i, w ->
        MiniChip(
            w.replaceFirstChar { it.uppercase() }, false,
            if (i == 0) Modifier.focusRequester(refocusSuggest) else Modifier,
            true,
            { model.setQuery(WordSuggest.apply(model.query, w)) }
        )
    }
}

@Composable
fun FlowRowScope.filterChips(model: SearchViewModel) {
    SEARCH_FILTERS.forEachIndexed { i, f ->
        MiniChip(f, model.filter == i) { model.setFilter(i) }
    }
}

/**
 * A 70-character paste keeps only its first 60 characters.
 */
fun onQueryChanged(model: SearchViewModel, value: String) = model.setQuery(value.take(60))

/**
 * The state counts as focused when the field itself or one of its children has focus.
 */
fun updateSearchFocus(state: MutableState<Boolean>, focus: FocusState) { state.value = focus.isFocused || focus.hasFocus }

fun rememberCurrentQuery(model: SearchViewModel) = model.rememberQuery()

fun onQueryEdited(model: SearchViewModel, value: String) = model.setQuery(value.take(60))

fun rememberCurrentQueryOnSubmit(model: SearchViewModel) = model.rememberQuery()

/**
 * The text is cut after joining, so appending "abc" to a 58-character query keeps only "ab".
 */
fun appendToQuery(model: SearchViewModel, value: String) = model.setQuery((model.query + value).take(60))

/**
 * Prevents leading or doubled spaces: "abc" becomes "abc ", while "" and "abc " stay unchanged.
 */
fun appendSpace(model: SearchViewModel) = if (model.query.isNotEmpty() && !model.query.endsWith(" ")) model.setQuery("${model.query} ") else Unit

/**
 * On an empty query, dropLast returns "", so nothing throws.
 */
fun dropLastQueryChar(model: SearchViewModel) = model.setQuery(model.query.dropLast(1))

fun clearQuery(model: SearchViewModel) = model.setQuery("")

fun showRemoteControl() { RemoteUi.show = true }

/**
 * If launch throws, the voiceLaunching flag is cleared; after a successful launch it is left as it
 * was.
 */
fun ColumnScope.startVoiceSearch( voiceLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, voiceLaunching: MutableState<Boolean>) { val started = runCatching { voiceLauncher.launch(VoiceSearch.intent()) }
if (started.isFailure) { voiceLaunching.value = false } }

fun onSearchFocusChange(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Returns true only for a non-empty query when requestFocus did not throw.
 */
fun ColumnScope.focusIfNotBlank(query: String,  requester: FocusRequester): Boolean = query.isNotEmpty() && runCatching { requester.requestFocus() }.isSuccess

/**
 * weight(1f) gives the list the column's remaining height, and every other argument is passed on
 * to searchResultsContent.
 */
@Composable
fun ColumnScope.searchResults(listState: LazyListState, resultLimit: Int, setResultLimit: (Int) -> Unit,  query: String, selected: State<Item?>, listHeight: Int, setListHeight: (Int) -> Unit, onItemSelected: (Item) -> Unit, model: SearchViewModel, searching: Boolean, liveResults: List<Item>, vodResults: List<Item>, seriesResults: List<Item>, queryLang: String, kidsFocus: FocusRequester) { LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(bottom = 48.dp))
{ searchResultsContent( resultLimit, query, searching, liveResults, vodResults, seriesResults, setResultLimit, selected, listHeight, setListHeight, onItemSelected, model, queryLang, kidsFocus) } }

fun onItemClicked(selectedItem: MutableState<Item?>,it: Item) { selectedItem.value = it }


/*
 * Fills the search screen's lazy list and draws its titled poster rows. With fewer than two query
 * characters, it splits the items of resultsState by Kind into recent-history rows. Otherwise it
 * shows a spinner or an empty message, plus one row for each non-empty result list of movies,
 * series and live. Result taps call rememberQuery before onItemClick, so a query is stored only
 * when a hit is opened. rowKey picks which result row gets the FocusRequester on its first poster,
 * matching the item keys "rm", "rs" and "rl".
 */
/**
 * Emits items in a fixed order: the optional hub button, then either the history rows or the
 * loading or empty state followed by the result rows. Each keyed item uses its own literal key,
 * because LazyListScope requires keys to be unique within one list.
 */
internal fun LazyListScope.searchLazyContent(
    mode: Int,
    query: String,
    loading: Boolean,
    movieResults: List<Item>,
    seriesResults: List<Item>,
    liveResults: List<Item>,
    onOpenHub: (Int) -> Unit,
    resultsState: State<List<Item>>,
    rowIndex: Int,
    onItemClick: (Item) -> Unit,
    onBrowse: (BrowseReq) -> Unit,
    model: SearchViewModel,
    rowKey: String,
    requester: FocusRequester
) {
    // Im Modus 4 steht der Sports-Hub-Knopf über der Liste.
    if (mode == 4) {
        item(key = "hubbtn") {
            Row(
                Modifier.padding(horizontal = DS.pageX, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                PillButton("Sports Hub öffnen", icon = AIcon.Live, onClick = { onOpenHub(10) })
            }
        }
    }
    // A query of "" or "a" counts as empty, so "ab" is the shortest query that switches to
    // results.
    if (query.length < 2) {
        // Leere Suche – Verlauf nach Art getrennt anzeigen, falls vorhanden.
        val recentMovies = resultsState.value.filter { it.kind === Kind.MOVIE }
        val recentSeries = resultsState.value.filter { it.kind === Kind.SERIES }
        val recentLive = resultsState.value.filter { it.kind === Kind.LIVE }
        // A history row appears only if its Kind has entries. The row shows at most 30 items,
        // while see-all passes the whole filtered list, so 45 movies show 30 in the row and all 45
        // in the browse view. History rows get no focus requester.
        if (recentMovies.isNotEmpty()) {
            item(key = "hm") {
                SearchRow(
                    "Zuletzt geschaut · Filme",
                    recentMovies.take(30),
                    rowIndex,
                    onItemClick,
                    onSeeAll = { onBrowse(BrowseReq("Zuletzt geschaut · Filme", recentMovies, 8)) }
                )
            }
        }
        if (recentSeries.isNotEmpty()) {
            item(key = "hs") {
                SearchRow(
                    "Zuletzt geschaut · Serien",
                    recentSeries.take(30),
                    rowIndex,
                    onItemClick,
                    onSeeAll = { onBrowse(BrowseReq("Zuletzt geschaut · Serien", recentSeries, 8)) }
                )
            }
        }
        if (recentLive.isNotEmpty()) {
            item(key = "hl") {
                SearchRow(
                    "Zuletzt geschaut · Live TV",
                    recentLive.take(30),
                    rowIndex,
                    onItemClick,
                    onSeeAll = { onBrowse(BrowseReq("Zuletzt geschaut · Live TV", recentLive, 8)) }
                )
            }
        }
    } else {
        // Query gesetzt – ein Tap auf einen Treffer merkt sich die Query und gibt den Treffer weiter.
        val onMovieClick: (Item) -> Unit = { item ->
            model.rememberQuery(query)
            onItemClick(item)
        }
        // Loading takes precedence over the empty message, so at most one of these two unkeyed
        // items is emitted.
        if (loading) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(top = 60.dp),
                    contentAlignment = Alignment.TopCenter
                ) { CircularProgressIndicator(color = DS.accent) }
            }
        } else if (movieResults.isEmpty() && seriesResults.isEmpty() && liveResults.isEmpty()) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(top = 40.dp),
                    contentAlignment = Alignment.TopCenter
                ) { Text("Keine Treffer für „$query“", color = DS.inkDim, fontSize = DS.body) }
            }
        }
        // The first poster receives requester only when rowKey is "rm". The series and live rows
        // get the same rowKey and requester, together with their own keys.
        if (movieResults.isNotEmpty()) {
            item(key = "rm") {
                SearchRow(
                    "Filme",
                    movieResults,
                    rowIndex,
                    onMovieClick,
                    if (rowKey == "rm") requester else null,
                    onSeeAll = { movieSearchClick(model, query, onBrowse, movieResults) }
                )
            }
        }
        if (seriesResults.isNotEmpty()) {
            item(key = "rs") { seriesSearchItem(seriesResults, rowIndex, onMovieClick, rowKey, requester, model, query, onBrowse) }
        }
        if (liveResults.isNotEmpty()) {
            item(key = "rl") { liveSearchItem(liveResults, rowIndex, onMovieClick, rowKey, requester, model, query, onBrowse) }
        }
    }
}

/**
 * Lays out a header with an optional see-all action above a horizontal poster row at
 * DS.posterHeight. firstFocus and onSeeAll default to null for rows that have no focus target or
 * browse action.
 */
@Composable
internal fun SearchRow(
    title: String,
    items: List<Item>,
    rowIndex: Int,
    onItemClick: (Item) -> Unit,
    firstFocus: FocusRequester? = null,
    onSeeAll: (() -> Unit)? = null
) {
    Column(modifier = Modifier.padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        RowHeader(title, onSeeAll)
        PosterRow(
            items = items,
            height = DS.posterHeight,
            firstFocus = firstFocus,
            onItem = { _, i -> onItemClick(i) }
        )
    }
}


/*
 * Draws the header above one search result row: a pill showing the result count, an accent bar and
 * the row title. Clicking the pill stores a key made of the current tab and the title in
 * PillMemory, then calls onAll. When this header is composed again and PillMemory still holds its
 * key, it puts focus back on the pill and clears the key. Pressing down on the pill sends focus to
 * the row's first card.
 */
@Composable
private fun SearchRowHeader(
    title: String,
    count: Int,
    headerReq: FocusRequester,
    firstCard: FocusRequester,
    rowState: LazyListState,
    onAll: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Tab and title together form the key, so equal titles on different tabs don't match; tab 4
    // and title "Movies" give "4|Movies".
    val key = "${NavState.tab}|$title"
    // Nach Rueckkehr aus "Alle" den Fokus wieder auf diesen Header setzen
    LaunchedEffect(Unit) {
        // Only the header whose key matches restores focus; every other header leaves the stored
        // key alone.
        if (PillMemory.key != key) return@LaunchedEffect
        delay(250L)
        // runCatching absorbs the exception requestFocus throws when the pill's requester is not
        // attached yet.
        runCatching { headerReq.requestFocus() }
        // Clearing the key makes the restore happen once, so a later recomposition does not pull
        // focus back here.
        PillMemory.key = null
    }
    Row(
        Modifier.padding(start = DS.pageX, top = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SmallPill(
            "Alle $count",
            Modifier.focusRequester(headerReq).onPreviewKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                    // A failed request means the card's requester is not attached, which the
                    // isFailure branch handles by scrolling first.
                    val moved = runCatching { firstCard.requestFocus() }
                    // Erste Karte noch nicht komponiert: Reihe an den Anfang scrollen, dann fokussieren
                    if (moved.isFailure) {
                        scope.launch {
                            rowState.scrollToItem(0)
                            runCatching { firstCard.requestFocus() }
                        }
                    }
                    // Returning true consumes the down key, so the default focus search does not
                    // also move focus.
                    true
                } else {
                    false
                }
            },
            icon = AIcon.Right,
        ) {
            // The key is stored before onAll runs, so it is already set when this header is
            // composed again later.
            PillMemory.key = key
            onAll()
        }
        Spacer(Modifier.width(16.dp))
        Box(
            Modifier.width(4.dp).height(22.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(accent1),
        )
        Spacer(Modifier.width(10.dp))
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}


/*
 * Draws a clickable tile labelled "Alle anzeigen" with a right arrow. The live flag picks one of
 * two layouts: a fixed-height box or a 2:3 poster. A remembered focus flag, set by onFocusChanged,
 * drives an animated scale and switches the border colour from surf2 to accent2. Single-space
 * texts under each layout reserve the height of a one-line title and subtitle.
 */
/**
 * The live flag picks the layout and w fixes the width. onClick runs when the tile is clicked or
 * activated while focused.
 */
@Composable
private fun SearchAllTile(
    live: Boolean,
    w: Dp,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Eases between 1 and focusScale(1.08f) whenever focused changes. The label only names the
    // animation for tooling.
    val s by animateFloatAsState(if (focused) focusScale(1.08f) else 1f, label = "searchalltile")

    if (live) {
        // Live-Kachel: feste Hoehe von 110 dp, Fokus-Rahmen auf der ganzen Kachel.
        val shape = RoundedCornerShape(DS.radiusM)
        // The modifier order matters. graphicsLayer comes first, so the glow, fill and border all
        // scale together. clip comes before background, so the fill keeps the rounded corners.
        // onFocusChanged sits before clickable, so it sees the focus that clickable takes.
        Column(
            Modifier.width(w)
                .graphicsLayer { scaleX = s; scaleY = s }
                .focusGlow(focused, shape)
                .clip(shape)
                .background(surf)
                .border(DS.focusBorder, if (focused) accent2 else surf2, shape)
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onClick),
        ) {
            Box(
                Modifier.fillMaxWidth().height(110.dp),
                contentAlignment = Alignment.Center,
            ) {
                IconLabel(null, "Alle anzeigen", color = Color.White, fontSize = 17.sp, weight = FontWeight.Bold, trailing = AIcon.Right)
            }
            // Leere Info-Zeile: [Titel 15sp · 1 Zeile] + [Untertitel 13sp].
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(" ", fontSize = 15.sp, maxLines = 1)
                Text(" ", fontSize = 13.sp, maxLines = 1)
            }
        }
    } else {
        // Plakat-Kachel im Seitenverhaeltnis 2:3; der Fokus-Rahmen sitzt nur auf dem Plakat.
        val shape = RoundedCornerShape(DS.radiusM)
        // Here the scale and focus tracking cover the whole column, but the glow and border sit
        // only on the poster Box below.
        Column(
            Modifier
                .width(w)
                .graphicsLayer { scaleX = s; scaleY = s }
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onClick),
        ) {
            // The height follows the width; for example, w = 120 dp gives a 180 dp poster.
            Box(
                Modifier.fillMaxWidth().aspectRatio(2f / 3f)
                    .focusGlow(focused, shape)
                    .clip(shape)
                    .background(surf)
                    .border(DS.focusBorder, if (focused) accent2 else surf2, shape),
                contentAlignment = Alignment.Center,
            ) {
                IconLabel(null, "Alle anzeigen", color = Color.White, fontSize = 18.sp, weight = FontWeight.Bold, trailing = AIcon.Right)
            }
            // Each line holds one space, so its line height still counts toward the tile height.
            Text(" ", modifier = Modifier.padding(top = 8.dp), fontSize = 15.sp, maxLines = 1)
            Text(" ", fontSize = 13.sp, maxLines = 1)
        }
    }
}


/*
 * Draws one horizontal row of search results for a TV-style, key-driven screen, with a header, up
 * to 60 poster cards and a trailing tile that opens the full list. Each row's scroll state is
 * fetched from RowStates under a key built from the current tab and the title. The first card gets
 * a focus requester that the header also receives, and pressing up from the cards sends focus back
 * to the header. The small helpers read and write the trailing tile's focus flag and scale through
 * State holders.
 * (This row is named SearchCardRow: the name SearchRow belongs to the row the result list calls.)
 */
private fun isSearchAllTileFocused(focused: MutableState<Boolean>) = focused.value

private fun setSearchAllTileFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

/**
 * Both axes get the same value, so the tile scales evenly.
 */
private fun GraphicsLayerScope.applySearchAllTileScale(scale: State<Float>) {
    scaleX = searchAllTileScale(scale)
    scaleY = searchAllTileScale(scale)
}

/**
 * Copies each focus change into the flag the tile reads.
 */
private fun onSearchAllTileFocusChanged(focused: MutableState<Boolean>, event: FocusState) {
    setSearchAllTileFocused(focused, event.isFocused)
}

@Composable
private fun SearchCardRow(
    title: String,
    list: List<Item>,
    cardW: Int,
    onOpen: (Item) -> Unit,
    firstReq: FocusRequester? = null,
    onAll: () -> Unit
) {
    // The tab is part of the key, so rows with the same title on different tabs keep separate
    // scroll positions.
    val st = RowStates.get("${NavState.tab}|$title")
    // Only the first item decides; an empty list gives null, so the row is treated as not live.
    val isLive = list.firstOrNull()?.kind == Kind.LIVE
    val headerFr = remember { FocusRequester() }
    // A caller-supplied requester lets the caller move focus onto the first card.
    val cardFr = firstReq ?: remember { FocusRequester() }
    val onFocus = LocalSearchFocus.current
    Column {
        SearchRowHeader(title, list.size, headerFr, cardFr, st, onAll)
        Box(
            // Pressing up from the cards moves focus to the row header.
            Modifier.onPreviewKeyEvent { e ->
                when {
                    // Repeated events from a held key are ignored, so only the first press jumps.
                    // If requestFocus throws, false lets the event pass on.
                    e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp && e.nativeKeyEvent.repeatCount == 0 ->
                        runCatching { headerFr.requestFocus(); true }.getOrDefault(false)
                    else -> false
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            LazyRow(
                state = st,
                contentPadding = PaddingValues(horizontal = DS.pageX, vertical = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // At most 60 cards are shown; the tile at the end opens the full list.
                val capped = list.take(60)
                // Only index 0 is bound to cardFr, the same requester passed to the header.
                itemsIndexed(capped) { idx, it ->
                    PosterCard(
                        item = it,
                        modifier = Modifier.width(cardW.dp).then(if (idx == 0) Modifier.focusRequester(cardFr) else Modifier),
                        onFocus = { onFocus(it) },
                        onClick = { onOpen(it) }
                    )
                }
                // The tile is added even when the list is empty.
                item {
                    // Live tiles are a third wider with integer math, e.g. cardW 200 gives 266 dp.
                    SearchAllTile(
                        live = isLive,
                        w = (if (isLive) cardW * 4 / 3 else cardW).dp,
                        onClick = onAll
                    )
                }
            }
        }
    }
}


/*
 * Renders an on-screen search keyboard as a Compose column of weighted key rows: a digit row that
 * is always shown, three rows picked by two remembered mode flags, and a bottom bar of action
 * keys. The keyboard stores no text of its own; every press becomes a caller callback (onKey with
 * the key's text, or onSpace, onDelete, onClear, onPhone or onVoice). Focus enters through
 * firstKey on the "1" key. onRight is handed to the rightmost key of each row, so the caller
 * decides what happens when focus moves right past the edge.
 */
// Bildschirmtastatur: Ziffernzeile, Buchstaben-, Symbol- oder Sonderzeichenzeilen und eine
// untere Leiste mit Leer, optional Handy und Mikro, Umschalter und Alles.
@Composable
fun SearchKeyboard(
    modifier: Modifier,
    onKey: (String) -> Unit,
    onSpace: () -> Unit,
    onDelete: () -> Unit,
    onClear: () -> Unit,
    onPhone: (() -> Unit)?,
    onVoice: (() -> Unit)?,
    firstKey: FocusRequester,
    onFocusChange: (Boolean) -> Unit,
    /** Wird an die jeweils letzte Taste einer Zeile weitergegeben. */
    onRight: () -> Boolean,
) {
    // Both flags survive recomposition, and the when below gives numeric priority over symbols.
    var numeric by remember { mutableStateOf(false) }
    var symbols by remember { mutableStateOf(false) }
    val rows = when {
        numeric -> KB_SYMBOLS
        symbols -> KB_SPECIAL
        else -> KB_LETTERS
    }

    // Each row fills the width and splits it by weight, so equal weight sums give equally wide
    // keys across rows.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Ziffernzeile (immer)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
            // firstKey sits on index 0 ("1") and onRight only on index 9 ("0").
            KB_DIGITS.forEachIndexed { i, d ->
                KbKey(
                    d.toString(),
                    Modifier
                        .weight(1f)
                        .then(if (i == 0) Modifier.focusRequester(firstKey) else Modifier),
                    onFocusChange, onRight = if (i == KB_DIGITS.lastIndex) onRight else null,
                ) { onKey(d.toString()) }
            }
        }
        // Each layout list holds exactly three rows, and rowIndex 2 gets the mode toggle and
        // delete. In letter mode the sums match the digit row: 0.5+9+0.5 = 10 and 1.5+7+1.5 = 10.
        rows.forEachIndexed { rowIndex, row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                // Einrückung der mittleren Zeile (nicht im Symbolmodus)
                if (rowIndex == 1 && !numeric) Spacer(Modifier.weight(0.5f))
                // Umschalter links in der untersten Zeile
                if (rowIndex == 2) {
                    // In symbol mode this returns to letters; otherwise it switches to the symbol
                    // rows.
                    KbKey(if (numeric) "ABC" else "#+=", Modifier.weight(1.5f), onFocusChange, null) {
                        numeric = !numeric; symbols = false
                    }
                }
                row.forEachIndexed { idx, ch ->
                    KbKey(ch.toString(), Modifier.weight(1f), onFocusChange,
                        onRight = if (rowIndex < 2 && idx == row.lastIndex) onRight else null) { onKey(ch.toString()) }
                }
                // Einrückung der mittleren Zeile (nicht im Symbolmodus)
                if (rowIndex == 1 && !numeric) Spacer(Modifier.weight(0.5f))
                // Löschen rechts in der untersten Zeile
                if (rowIndex == 2) {
                    // Delete is the rightmost key of the bottom row, so it gets onRight instead of
                    // the last character.
                    KbKey("⌫", Modifier.weight(1.5f), onFocusChange, onRight) { onDelete() }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
            // Fehlen Handy oder Mikro, wird Leer breiter, damit die Leiste voll bleibt.
            val fn = when {
                // With both keys present, Leer holds 2 of 8.1 total weight (about 25%); with
                // neither, it holds 4.5 of 7.8 (about 58%).
                onPhone != null && onVoice != null -> 1.2f    // Leer · Handy · Mikro · äöü · Alles
                onPhone != null -> 2.6f                       // Leer · Handy · äöü · Alles
                onVoice != null -> 3.1f                       // Leer · Mikro · äöü · Alles
                else -> 4.5f                                  // Leer · äöü · Alles
            }
            KbKey("Leer", Modifier.weight(fn), onFocusChange, null) { onSpace() }
            if (onPhone != null) {
                KbKey("Handy", Modifier.weight(1.9f), onFocusChange, null, icon = AIcon.Phone) { onPhone() }
            }
            // Sprachsuche
            if (onVoice != null) {
                KbKey("Mikro", Modifier.weight(1.7f), onFocusChange, null, icon = AIcon.Mic) { onVoice() }
            }
            // Umschalter zwischen äöü/Sonderzeichen und abc
            KbKey(
                if (symbols) "abc" else "äöü",
                Modifier.weight(1.5f), onFocusChange, null,
            ) { symbols = !symbols; numeric = false }
            // Alles is the rightmost key of the bar and calls onClear.
            KbKey("Alles", Modifier.weight(1.8f), onFocusChange, onRight) { onClear() }
        }
    }
}

private val KB_DIGITS = "1234567890"

/**
 * QWERTZ rows; the middle row has nine keys, and its two half spacers fill it to a weight of ten.
 */
private val KB_LETTERS = listOf("qwertzuiop", "asdfghjkl", "yxcvbnm")

/**
 * The first row repeats the digits, and the ten-key middle row needs no indent spacer.
 */
private val KB_SYMBOLS = listOf("1234567890", "-/:;()€&@\"", ".,?!'*+#%")

/**
 * Umlauts in lower and upper case, then a longer row of punctuation.
 */
private val KB_SPECIAL = listOf("äöüß", "ÄÖÜẞ", "~+*=<>^_|[]{}½§")


/*
 * Draws one focusable, clickable rounded key that grows and recolours while focused. It shows an
 * optional icon and label, tells the caller when its focus changes, and lets the caller take over
 * right-arrow presses.
 */
/**
 * If onRight returns true, the key press is consumed. If it returns false, focus moves as usual.
 * Key-up events always pass through.
 */
@Composable
private fun KbKey(label: String, modifier: Modifier, onFocusChange: (Boolean) -> Unit, onRight: (() -> Boolean)?, icon: AIcon? = null, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // An unfocused key eases back to 1f. A focused key's target is whatever focusScale makes of
    // 1.08f.
    val scale by animateFloatAsState(if (focused) focusScale(1.08f) else 1f, label = "kbkey")
    // Scaling comes before clip and background, so the filled shape grows too. The height is fixed
    // at 42dp and the caller's modifier sets the width. onFocusChange fires only when the focus
    // state actually flips, not on repeated events with the same state.
    Box(modifier = modifier.height(42.dp).graphicsLayer { scaleX = scale; scaleY = scale }.clip(RoundedCornerShape(12.dp))
        .background(if (focused) DS.focusFill else DS.overlay2)
        // A right-arrow press is handed to onRight when one is given
        .onPreviewKeyEvent { if (onRight != null && it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) onRight() else false }
        .onFocusChanged { if (focused != it.isFocused) { focused = it.isFocused; onFocusChange(it.isFocused) } }
        .clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) AppIcon(icon, if (focused) DS.focusInk else Color.White, size = 18.dp)
            // Single-character labels are drawn at 20sp and longer ones at 15sp, so "A" is 20sp
            // and "OK" is 15sp.
            if (label.isNotEmpty()) Text(label, color = if (focused) DS.focusInk else Color.White, fontSize = if (label.length > 1) 15.sp else 20.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
    }
}


/*
 * Shows the details of the highlighted search result in a rounded panel, or a hint text when
 * nothing is highlighted. For non-live items it loads metadata after a short pause and draws the
 * poster, rating, an info line and the overview text. For live items it loads programme entries
 * off the main thread and shows the entry that Epg.current picks. Both loads are keyed on item.id,
 * so moving the highlight cancels any pending load and starts a new one.
 */
/**
 * Info-Panel zum markierten Treffer: Poster, Titel, Infozeile und Beschreibung
 * bzw. laufende Sendung, verzögert nachgeladen.
 */
@Composable
private fun SearchInfoPanel(item: Item?, modifier: Modifier) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(DS.radiusM)
    Box(
        modifier
            .clip(shape)
            .background(surf)
            .border(DS.border, surf2, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no item, the panel shows a fixed centred hint and returns early from the Box
        // lambda, so no loading state is ever created.
        if (item == null) {
            Text(
                "Suche nach einem Titel: hier erscheinen Beschreibung, Bewertung und Format des markierten Treffers.",
                color = muted, fontSize = 16.sp,
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
            )
            return@Box
        }
        // Meta/EPG laden NUR bei stillstehendem Fokus
        val metaState = produceState<Meta?>(null, item.id) {
            // Resetting to null first clears the previous item's metadata when the key changes.
            // The 200 ms delay is cancelled if item.id changes again before it ends, so fast
            // scrolling never starts a lookup. MetaRepo.basic is tried first, and MetaRepo.cached
            // is the fallback when it returns null.
            value = null
            if (item.kind != Kind.LIVE) {
                delay(200)
                value = MetaRepo.basic(context, item) ?: MetaRepo.cached(item)
            }
        }
        val epgState = produceState<List<EpgEntry>>(emptyList(), item.id) {
            // Live channels take the mirrored path: the list is emptied on every key change, and
            // after the same delay the entries load on Dispatchers.Default, keeping that work off
            // the main thread.
            value = emptyList()
            if (item.kind == Kind.LIVE) {
                delay(200)
                value = withContext(Dispatchers.Default) { loadEpgEntries(item) }
            }
        }
        val meta by metaState
        val programmes by epgState
        val nowProg = Epg.current(programmes)
        // The metadata poster wins over item.logo, so while meta is null (always for live items,
        // and during the delay for others) the logo is shown.
        val poster = meta?.poster ?: item.logo
        Row(
            Modifier.fillMaxSize().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The image box fills the row height. Live logos get a square frame with Fit, so they
            // are not cut. Other kinds get a frame whose width is two thirds of its height, with
            // Crop filling it.
            Box(
                Modifier
                    .fillMaxHeight()
                    .aspectRatio(if (item.kind == Kind.LIVE) 1f else 0.6666667f)
                    .clip(RoundedCornerShape(DS.radiusS))
                    .background(DS.overlay2),
                contentAlignment = Alignment.TopStart,
            ) {
                // Without a poster the box stays an empty background tile.
                if (poster != null) {
                    AsyncImage(
                        model = poster, contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = if (item.kind == Kind.LIVE) ContentScale.Fit else ContentScale.Crop,
                    )
                }
            }
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Text(
                    item.title, color = Color.White, fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, raw = true,
                )
                // Info-Zeile (rohe Strings, nicht übersetzt)
                val kindName = when (item.kind) {
                    Kind.MOVIE -> "Film"
                    Kind.SERIES -> "Serie"
                    else -> "Live"
                }
                // Example: a 2019 movie with runtime 112, quality "HD" and genres Drama and Crime
                // yields "Film  ·  2019  ·  112 Min  ·  HD  ·  Drama  ·  Crime". Item year takes
                // precedence over meta year, a runtime of 0 or less is dropped, and at most three
                // genres are listed.
                val info = buildList {
                    add(kindName)
                    (item.year?.toString() ?: meta?.year)?.let { add(it) }
                    meta?.runtime?.takeIf { it > 0 }?.let { add("$it Min") }
                    item.quality?.let { add(it) }
                    meta?.genres?.take(3)?.let { addAll(it) }
                }
                val metaStars = meta?.score()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The rating appears only when score() returns a value. Locale.US keeps the
                    // decimal separator a dot, so 7.46 shows as "7.5".
                    if (metaStars != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AppIcon(AIcon.Star, DS.gold, size = 16.dp)
                            Text(
                                String.format(Locale.US, "%.1f", metaStars),
                                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                raw = true,
                            )
                        }
                    }
                    Text(
                        info.joinToString("  ·  "),
                        color = muted, fontSize = 14.sp, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, raw = true,
                    )
                }
                // A live channel with a current entry shows "start – end  title", with times from
                // hhmm. Without a current entry it falls back to item.group. Other kinds show the
                // overview, or an empty string while metadata is missing.
                val body = when {
                    item.kind == Kind.LIVE && nowProg != null ->
                        "${hhmm(nowProg.start)} – ${hhmm(nowProg.end)}  ${nowProg.title}"
                    item.kind == Kind.LIVE -> item.group
                    else -> meta?.overview ?: ""
                }
                // A blank body adds no Text at all, so no empty line takes up space in the column.
                if (body.isNotBlank()) {
                    Text(
                        body, color = Color(0xFFD5D8E2), fontSize = 15.sp, maxLines = 4,
                        overflow = TextOverflow.Ellipsis, raw = true,
                    )
                }
            }
        }
    }
}


/*
 * Draws a rounded pill chip whose colours follow focus first and selection second. It also exposes
 * a composition local that passes an Item to a callback supplied higher in the tree (that local is
 * LocalSearchFocus, declared once near the top of this file).
 */
@Composable
private fun MiniChip(label: String, selected: Boolean, modifier: Modifier = Modifier, raw: Boolean = false, onClick: () -> Unit) {
    // Set from onFocusChanged, so focus styling lives only in this chip and resets when the chip
    // leaves composition.
    var focused by remember { mutableStateOf(false) }
    // Clip comes before background so the fill is rounded. Focus outranks selection for both fill
    // and border, so a focused, selected chip shows the focus colours.
    Box(modifier = modifier
        .height(32.dp)
        .clip(RoundedCornerShape(50))
        .background(if (focused) DS.focusFill else if (selected) DS.overlay3 else surf)
        .border(DS.border, if (focused) DS.focusFill else if (selected) Color(0x99FFFFFF) else DS.hairline, RoundedCornerShape(50))
        .onFocusChanged { focused = it.isFocused }
        .clickable(onClick = onClick)
        .padding(horizontal = 12.dp, vertical = 0.dp), contentAlignment = Alignment.Center) {
        // Weight follows selection alone, so a focused, selected chip still has a bold label.
        Text(label, color = if (focused) DS.focusInk else Color.White, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1, raw = raw)
    }
}

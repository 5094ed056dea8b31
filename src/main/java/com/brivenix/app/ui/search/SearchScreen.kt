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

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.brivenix.app.data.VoiceSearch
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.WordSuggest
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.common.AppNav
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.LastFocus
import com.brivenix.app.ui.common.compactTouchLayout
import com.brivenix.app.ui.common.sidebarPad
import kotlinx.coroutines.delay

private const val S_SORT_AZ = 6
private const val S_SORT_PLAYLIST = 8
/**
 * The index order matches the filter values used below: 0 shows every section, 1 movies, 2 series,
 * 3 live and 4 only the live channels that SearchSport accepts.
 */
val SEARCH_FILTERS = listOf("Alle", "Filme", "Serien", "Live TV", "Sport")
private val KB_DIGITS = "1234567890"
private val KB_LETTERS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")
private val KB_SYMBOLS = listOf("-/:;()&@\"", ".,?!'+=_%", "#*<>[]{}~")
private val KB_SPECIAL = listOf("äöüßéèêàâç", "ñışğčćšžđå", "øæœíóúáãõ")

/** Result rows report the item that currently holds focus. */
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
        AppNav.setFocusTab(-1)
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
                    // The positional callbacks append a character, drop the last one, add a space,
                    // clear, do nothing, and launch voice (or null). The last one requests keyRs
                    // only when a result row exists and returns whether that request succeeded.
                    SearchKeyboard(
                        Modifier.fillMaxWidth(),
                        { viewModel.query += it },
                        { viewModel.query = viewModel.query.dropLast(1) },
                        { viewModel.query += " " },
                        { viewModel.query = "" },
                        {},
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

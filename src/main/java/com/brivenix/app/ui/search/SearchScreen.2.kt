/*
 * Top-level helpers for the search screen that turn UI events into calls on SearchViewModel,
 * NavState, ContentFocus and RemoteUi. Typed, edited and appended query text is cut to 60
 * characters before it reaches setQuery. The chip rows render history, word suggestions and
 * filters. Voice search starts through an activity result launcher, and its result is passed to
 * voiceQuery. The focus helpers share FocusRequesters and a MutableState<Boolean> that records
 * whether the search field holds focus.
 */
package com.brivenix.app.ui.search

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.VoiceSearch
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.WordSuggest
import com.brivenix.app.ui.common.ContentFocus
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.RemoteUi
import com.brivenix.app.ui.common.menuKeys

/**
 * The list index is the value passed to setFilter and compared with model.filter, so reordering
 * these labels changes which filter each index selects.
 */
private val SEARCH_FILTERS = listOf("Alle", "Filme", "Serien", "Live TV", "Sport")

/**
 * Sets the same index on both NavState and ContentFocus so that navigation and content focus stay
 * on the same tab.
 */
fun selectTab(index: Int) { NavState.setTab(index); ContentFocus.setTab(index) }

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

fun showRemoteControl() = RemoteUi.setShow(true)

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

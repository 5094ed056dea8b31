/*
 * Builds the filter row of a browse list as a sequence of lazy-list items, each a DropdownPill
 * that shows one field of BrowseState and writes the chosen option straight back into it. The sort
 * and rating pills store an index into a fixed label list, while the year and genre pills store
 * the chosen text. The small helpers below wrap reads and writes of Compose state holders.
 * onClassifierReloaded resets the scroll and focus position, bumps a refresh counter and marks a
 * refresh as pending.
 */
package com.brivenix.app.ui.browse

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.PersonRef
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.DropdownPill
import com.brivenix.app.ui.common.FIcon

/**
 * state.sort is an index into this list, so reordering entries changes which sort a stored index
 * selects; the index must stay within 0..8.
 */
private val SORTS = listOf("Neu hinzugefügt", "Beliebtheit", "Rating: beste zuerst",
    "Rating: schwächste zuerst", "Jahr: neueste zuerst", "Jahr: älteste zuerst", "A–Z", "Z–A", "Playlist")
/**
 * state.minRi indexes this list, with 0 meaning no minimum, which is why the rating pill counts as
 * changed whenever minRi != 0.
 */
private val RATING_LABELS = listOf("Alle", "≥ 5", "≥ 6", "≥ 7", "≥ 8", "≥ 9")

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
    val sourceNames = PlaylistStore.getSourceNames()
    if (sourceNames.size > 1) item { sourceFilterItem(sourceNames, state) }
    item { actionFilterItem(state, context, host, req) }
    item { flagFilterItem(isElch, context) }
    item { flagToggleItem(isElch, context) }
}

@Composable
private fun LazyItemScope.sortFilterItem(state: BrowseState, req: BrowseReq, sortFocus: FocusRequester) {
    
            // isDefault is true when the current sort differs from the sort carried in req, so the
            // baseline comes from the request rather than from index 0.
            DropdownPill(
                label = "Sortierung",
                value = SORTS[state.sort],
                options = SORTS,
                selectedIndex = state.sort,
                isDefault = state.sort != req.sort,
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
                isDefault = state.minRi != 0,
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
                isDefault = state.year != "Alle",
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
                isDefault = state.genre != null,
                icon = FIcon.Genre,
                onSelect = { state.genre = if (it == 0) null else genreOptions[it] },
            )
}

/**
 * These wrappers only read or assign the holder's value; read during composition, they register
 * the state so that a later change recomposes the reader.
 */
private fun readIntState(state: androidx.compose.runtime.MutableIntState): Int = state.intValue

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

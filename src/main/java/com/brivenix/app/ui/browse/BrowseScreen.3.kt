/*
 * Builds the filter and view pills of a browse screen as lazy-list items that read and write a
 * shared BrowseState. Each dropdown maps its chosen index to a state field, with index 0 always
 * "Alle" (all) and real entries shifted up by one. The language choice, the view mode and the
 * titles per row are also stored through preference objects using the Context. Callbacks are
 * wrapped in remember, keyed on what they capture, so a new lambda is made only when one of those
 * inputs changes.
 */
package com.brivenix.app.ui.browse

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.General
import com.brivenix.app.data.BrowseLangPrefs
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.LangTagLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.ui.common.DropdownPill
import com.brivenix.app.ui.common.FilterPill
import com.brivenix.app.ui.common.FIcon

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
        onChange = remember(state, countries) { { i -> state.country = if (i == 0) null else countries[i - 1].first } }
    )
}

@Composable
private fun LazyItemScope.LanguageItem(langs: List<String>, state: BrowseState, context: Context, kind: Kind?) {
    // "?" steht für Einträge ohne Sprachkennung.
    val opts = listOf("Alle") + langs.map { if (it == "?") Lang.tr("Ohne Kennung") else LangTagLogic.name(it) }
    DropdownPill("Sprache", opts.getOrElse(langs.indexOf(state.lang) + 1) { "Alle" }, opts, langs.indexOf(state.lang) + 1,
        active = state.lang != null, icon = FIcon.Country,
        onChange = remember(state, langs, context, kind) { { i ->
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
    // index, and onChange subtracts one again.
    DropdownPill("Quelle", if (state.source in sources.indices) sources[state.source] else "Alle", opts, state.source + 1,
        active = state.source >= 0, icon = FIcon.Grid,
        onChange = remember(state) { { i -> state.source = i - 1 } }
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
        onChange = remember(context) { { i -> BrowsePrefs.set(context, i == 1) } }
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
        onChange = remember(kinoStyle, context, values) { { i ->
            if (kinoStyle) General.setKinoPerRow(context, values[i]) else General.setPerRow(context, values[i])
        } }
    )
}

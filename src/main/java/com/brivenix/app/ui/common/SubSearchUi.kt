/*
 * Shows a player panel that searches subtitles online for a query, lists the hits, and on a row
 * press downloads the chosen hit and attaches it to the player. The search runs in an effect keyed
 * on q and stores its answer in result; while result is null, a searching text is shown. A single
 * loading key blocks a second download while one is running, and error holds the message shown
 * below the list. Whichever element is visible carries the focus requester, and focus is requested
 * again after each result change.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import com.brivenix.app.data.PT
import com.brivenix.app.data.SubSearch
import com.brivenix.app.domain.SubSearchLogic
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.player.PPanelRow
import com.brivenix.app.ui.player.PSimplePanel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Online-Untertitel-Suche als Player-Panel.
 * Zeigt die Trefferliste; ein gewaehlter Treffer wird geladen und an den Player angehaengt.
 */
@Composable
fun BoxScope.SubSearchPanel(
    q: SubSearchLogic.Query,
    key: String,
    player: Player,
    focus: FocusRequester,
    hint: String,
    onClose: () -> Unit,
    onAttached: (SubSearch.Sub) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on q, so a new query resets result to null and the panel shows the searching text
    // again until search returns.
    var result by remember(q) { mutableStateOf<SubSearch.Result?>(null) }
    // Holds provider plus ref of the hit being downloaded, or null when no download is running.
    var loading by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(q) { result = SubSearch.search(q) }
    // Fokus bis zu 8-mal im Abstand von 80 ms anfordern, bis er greift.
    LaunchedEffect(result) {
        repeat(8) {
            delay(80)
            // If requestFocus throws, runCatching turns that into false and the loop tries again;
            // the first true ends the effect early.
            if (runCatching { focus.requestFocus() }.getOrDefault(false)) return@LaunchedEffect
        }
    }

    PSimplePanel(
        contentWidth = 640.dp,
        title = "Untertitel online suchen",
        hint = hint,
        onClose = onClose,
    ) {
        // Example: title "Dark" with an episode query for season 1, episode 2 gives "Dark · S1E2";
        // a movie with a blank title, tmdbId 603 and year 1999 gives "TMDB 603 (1999)".
        val head = (if (q.tmdbId > 0) q.title.ifBlank { "TMDB ${q.tmdbId}" } else q.title) +
            (if (q.isEpisode) " · S${q.season}E${q.episode}" else q.year?.let { " ($it)" } ?: "")
        Text(
            head,
            color = PT.t2,
            fontSize = 15.sp,
            maxLines = 1,
            raw = true,
            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
        )

        val r = result
        when {
            // The searching text is focusable so the focus requester has a target before any rows
            // exist.
            r == null -> Text(
                "Suche …",
                color = muted,
                fontSize = 16.sp,
                modifier = Modifier
                    .focusRequester(focus)
                    .focusable()
                    .padding(16.dp),
            )
            // The search's own error text is shown when present, otherwise the generic no-hits
            // message.
            r.hits.isEmpty() -> Text(
                r.error ?: "Keine Untertitel gefunden",
                color = muted,
                fontSize = 16.sp,
                modifier = Modifier
                    .focusRequester(focus)
                    .focusable()
                    .padding(16.dp),
            )
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(PT.rowGap)) {
                val hits = r.hits.take(MAX_HITS)
                items(hits.size) { i ->
                    val h = hits[i]
                    val sub = (if (h.hi) "CC · " else "") + h.provider
                    val label = SubSearchLogic.label(h)
                    // Only the first row carries the focus requester, so focus lands at the top of
                    // the list.
                    val mod = if (i == 0) Modifier.focusRequester(focus) else Modifier
                    val row = if (loading == h.provider + h.ref) Lang.tr("lädt …") else sub
                    PPanelRow(label = label, sub = row, selected = false, modifier = mod, dense = true) {
                        // Presses are ignored while loading is set, so only one download runs at a
                        // time.
                        if (loading != null) return@PPanelRow
                        loading = h.provider + h.ref
                        error = null
                        scope.launch {
                            val (got, err) = SubSearch.download(ctx, key, h, q.season, q.episode)
                            // loading is cleared before attaching, so the list accepts presses
                            // again whatever the outcome.
                            loading = null
                            // onAttached fires only when download returned a subtitle and attach
                            // returned true; otherwise error is set, with a generic text if
                            // download gave none.
                            if (got != null && SubSearch.attach(player, got)) onAttached(got)
                            else error = err ?: "Untertitel konnte nicht geladen werden"
                        }
                    }
                }
            }
        }

        // The error stays visible until the next row press clears it.
        error?.let {
            Text(
                it,
                color = PT.gold,
                fontSize = 15.sp,
                modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            )
        }
    }
}

/** Maximale Trefferzahl in der Panel-Liste. */
private const val MAX_HITS = 40

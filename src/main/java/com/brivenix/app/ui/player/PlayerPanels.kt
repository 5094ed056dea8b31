/*
 * Builds the player overlay panels as Compose UI driven by directional keys: a plain choice list,
 * a combined audio and subtitle track picker, and a sectioned episode list. The track panel reads
 * the player's tracks through collectTracks and writes each choice back by replacing
 * player.trackSelectionParameters, then calls onChanged; only a new ver value makes it re-read the
 * track lists. Each panel attaches a caller-supplied FocusRequester to one row and moves focus
 * itself, using preview key handlers that consume Left and Right before default focus search sees
 * them.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride

import com.brivenix.app.data.PT
import com.brivenix.app.data.collectTracks
import com.brivenix.app.domain.Episode
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.muted

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PChoiceList(
    options: List<String>,
    selected: Int,
    focus: FocusRequester,
    onPick: (Int) -> Unit,
) {
    // Starts scrolled so the selected row sits about three rows below the top; for selected 1 the
    // first visible index is 0, for selected 10 it is 7.
    val state = rememberLazyListState(maxOf(selected - 3, 0))
    LazyColumn(state = state, verticalArrangement = Arrangement.spacedBy(PT.rowGap)) {
        items(options.size, key = ChoiceItemKey({ i, _ -> i }, options), contentType = ChoiceItemContentType(options)) { i ->
            ChoiceItemContent(options, selected, focus, onPick)(this, i)
        }
    }
}


@Composable
fun BoxScope.TracksPanel(
    player: Player,
    ver: Int,
    onChanged: () -> Unit,
    audioFocus: FocusRequester,
    subsFocus: FocusRequester,
    onClose: () -> Unit,
    onStyle: () -> Unit,
    onSearch: (() -> Unit)? = null,
) {
    // Keyed on ver, so the audio and subtitle lists are read again only when the caller passes a
    // new value, not on every recomposition.
    val audio = remember(ver) { collectTracks(player, C.TRACK_TYPE_AUDIO) }
    val subs = remember(ver) { collectTracks(player, C.TRACK_TYPE_TEXT) }
    // Subtitles count as off when the whole text track type is disabled, whatever override is
    // still stored for it.
    val subsOff = player.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
    // Zeile der Untertitel-Liste, die den Fokus bekommt: 0 = "Aus", sonst die gewählte Spur.
    val subsSel = if (subsOff) 0 else (subs.indexOfFirst { it.selected } + 1).coerceAtLeast(0)

    // The audio list always starts at the top because its focus requester sits on row 0, not on
    // the selected track.
    val audioState = rememberLazyListState(0)
    // Scrolls the subtitle list the same way as PChoiceList: with the second track selected,
    // subsSel is 2 and the first visible index is 0.
    val subsState = rememberLazyListState(maxOf(subsSel - 3, 0))

    // Keyed on Unit, so it runs once when the panel enters composition and does not repeat when
    // ver changes.
    LaunchedEffect(Unit) {
        // Erst dem Einblenden Zeit lassen, dann bis zu 8 Versuche.
        delay(200)
        // Waits at most about 200 ms plus seven 70 ms pauses; requestFocus can fail or throw while
        // the target is not yet laid out, so each failure is swallowed and retried.
        for (attempt in 0 until 8) {
            // Audio is the preferred start; with no audio tracks focus goes to the subtitle
            // column, whose "Aus" or selected row always exists.
            val want = if (audio.isNotEmpty()) audioFocus else subsFocus
            if (runCatching { want.requestFocus() }.getOrDefault(false)) break
            delay(70)
        }
    }

    PPanelFrame(
        680.dp, "Audio & Untertitel",
        "Links schließt das Menü  ·  Rechts wechselt zu den Untertiteln",
        onClose = onClose,
    ) {
        Row(
            modifier = Modifier.weight(1f, fill = false),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .onPreviewKeyEvent(TracksPanelKeyHandler(onClose, this, subsFocus)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PColumnHeader("Audio")
                // An empty column still needs a target for audioFocus, otherwise the initial focus
                // request and Left from the subtitle column would have nothing to land on.
                if (audio.isEmpty()) {
                    // Fokussierbarer Platzhalter, damit die leere Spalte den Fokus halten kann.
                    Text(
                        "Keine Auswahl verfügbar",
                        modifier = Modifier
                            .focusRequester(audioFocus)
                            .focusable()
                            .padding(16.dp),
                        color = muted,
                        fontSize = 15.sp,
                    )
                } else {
                    LazyColumn(
                        state = audioState,
                        verticalArrangement = Arrangement.spacedBy(PT.rowGap),
                    ) {
                        items(audio.size, key = AudioTracksKey({ i, _ -> i }, audio), contentType = AudioTracksContentType(audio)) { i ->
                            AudioTracksItem(audio, audioFocus, player, onChanged)(this, i)
                        }
                    }
                }
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .onPreviewKeyEvent(AudioFocusKeyHandler(this, audioFocus)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PColumnHeader("Untertitel")
                LazyColumn(
                    state = subsState,
                    verticalArrangement = Arrangement.spacedBy(PT.rowGap),
                ) {
                    // The off row is always the first item, which is why track row i pairs with
                    // subsSel value i + 1.
                    item {
                        PPanelRow(
                            "Aus", subsOff,
                            if (subsSel == 0) Modifier.focusRequester(subsFocus) else Modifier,
                        ) {
                            // Only disables the text type; any stored override is kept, so
                            // choosing a track later replaces it in one step.
                            player.trackSelectionParameters = player.trackSelectionParameters
                                .buildUpon()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .build()
                            onChanged()
                        }
                    }
                    items(subs.size, key = SubsTracksKey({ i, _ -> i }, subs), contentType = SubsTracksContentType(subs)) { i ->
                        SubsTracksItem(subs, subsOff, subsSel, subsFocus, player, onChanged)(this, i)
                    }
                    if (subs.isEmpty()) item(content = noSubtitlesItem)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The search row appears only when a callback is given; Right acts like a click here,
        // while Left closes the whole panel.
        if (onSearch != null) {
            PPanelRow(
                "Untertitel online suchen", false,
                Modifier.onPreviewKeyEvent(KeyNavCloseSearch(onClose, onSearch)),
                chevron = true, opensMenu = true, onClick = onSearch,
            )
            Spacer(Modifier.height(PT.rowGap))
        }
        // Right opens the style menu just as a click does, so the key and the click lead to the
        // same place.
        PPanelRow(
            "Aussehen der Untertitel", false,
            Modifier.onPreviewKeyEvent(KeyNavCloseStyle(onClose, onStyle)),
            chevron = true, opensMenu = true, onClick = onStyle,
        )
    }
}


@Composable
fun BoxScope.EpisodesPanel(
    episodes: List<Episode>,
    curSeason: Int,
    curNum: Int,
    focus: FocusRequester,
    onClose: () -> Unit,
    onPick: (Episode) -> Unit,
) {
    // Flache Liste: Staffel-Überschriften, bei großen Staffeln Abschnitte zu je
    // 30 Folgen, dazwischen die Folgen selbst.
    val rows = remember(episodes) {
        // Builds a flat list of header rows (label, no episode) and episode rows (episode, no
        // label) in the order episodes arrive, so each season's episodes are expected to be
        // contiguous.
        ArrayList<EpRow>().apply {
            val bySeason = episodes.groupBy { it.season }
            // Starts at -1 so the first episode always opens a season header.
            var lastSeason = -1
            var seasonIndex = 0
            for (ep in episodes) {
                if (ep.season != lastSeason) {
                    lastSeason = ep.season
                    add(EpRow("Staffel $lastSeason", null))
                    seasonIndex = 0
                }
                // seasonIndex counts position within the current run of the season and is used as
                // an index into this full season list.
                val season = bySeason.getValue(lastSeason)
                // Seasons over 60 episodes get a range header every 30; for a season of 75
                // numbered 1 to 75 that gives "1–30", "31–60" and "61–75", with end clamped to the
                // last index.
                if (season.size > 60 && seasonIndex % 30 == 0) {
                    val end = minOf(seasonIndex + 29, season.lastIndex)
                    add(EpRow("Folgen ${ep.num}–${season[end].num}", null))
                }
                add(EpRow(null, ep))
                seasonIndex++
            }
        }
    }
    // This limit counts all episodes together, unlike the per-season limit used for range headers,
    // and alone turns on the section jump keys.
    val large = episodes.size > 60
    // Indizes der ersten Folge nach jeder Überschrift.
    val firstOfGroup = remember(rows) {
        // Keeps every episode row that is first in the list or directly follows a header: the
        // targets of the section jump keys.
        rows.indices.filter { index ->
            rows[index].ep != null && (index == 0 || rows[index - 1].ep == null)
        }
    }
    val curIndex = rows.indexOfFirst { row ->
        row.ep != null && row.ep.season == curSeason && row.ep.num == curNum
    }
    // Falls back to the first episode row when the current episode is absent; with no episodes
    // both indices are -1 and the list starts at 0.
    val targetIndex = if (curIndex < 0) rows.indexOfFirst { it.ep != null } else curIndex
    val state = rememberLazyListState(maxOf(targetIndex - 2, 0))
    // One requester per row index, shared between the rows and jumpTo through getOrPut, and
    // discarded when the rows change.
    val itemFocus = remember(rows) { HashMap<Int, FocusRequester>() }
    val scope = rememberCoroutineScope()

    PSimplePanel(
        520.dp, "Folgen",
        if (large) "Rechts / Vorspulen = nächster Abschnitt · Zurückspulen = zurück · Links schließt" else "Links schließt das Menü",
        onClose,
    ) {
        LazyColumn(state = state, verticalArrangement = Arrangement.spacedBy(PT.rowGap)) {
            items(rows.size, key = EpisodesItemKey({ i, _ -> i }, rows), contentType = EpisodesItemContentType(rows)) { i ->
                EpisodesItemContent(rows, targetIndex, rows, itemFocus, focus, curIndex, large, firstOfGroup, scope, state, onPick)(this, i)
            }
        }
    }
}

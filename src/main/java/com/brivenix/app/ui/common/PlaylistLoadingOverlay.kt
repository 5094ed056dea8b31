/*
 * Full-screen progress shown by AddPlaylistScreen while PlaylistStore loads: the phase text, a bar
 * for the bytes read (or the megabytes so far when the size is unknown), "source n of m" when
 * several playlists are merged, the elapsed time and a Cancel button. When the store asks which
 * languages to load (PlaylistStore.langAsk, memory is short or the user asked), the overlay shows
 * the languages with their title counts instead; the chosen set must fit the memory budget.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import java.util.Locale
import kotlinx.coroutines.delay

/** Ladeanzeige mit Fortschritt, Abbrechen und – bei Bedarf – der Sprachauswahl. */
@Composable
fun PlaylistLoadingOverlay() {
    KeepScreenOn("playlist_load", true)
    Box(
        Modifier.fillMaxSize().background(bg).padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        val ask = PlaylistStore.langAsk
        if (ask != null) LanguageChoice(ask) else LoadProgress()
    }
}

@Composable
private fun LoadProgress() {
    // Ticks once a second so the elapsed time moves while nothing else changes.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) { while (true) { delay(1000); now = System.currentTimeMillis() } }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusCloseAfterDelay(focus) }
    Column(
        Modifier.widthIn(max = 720.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spinner(accent1, Modifier.size(48.dp))
        Text("Playlist wird geladen", color = Color.White, fontSize = 24.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
        if (PlaylistStore.phase.isNotEmpty()) Text(PlaylistStore.phase, color = muted, fontSize = 16.sp)
        if (PlaylistStore.sourceTotal > 1) {
            Text("Quelle ${PlaylistStore.sourceNumber} von ${PlaylistStore.sourceTotal}", color = muted, fontSize = 15.sp)
        }
        val read = PlaylistStore.bytesRead
        val total = PlaylistStore.totalBytes
        if (total > 0) {
            val f = (read.toFloat() / total).coerceIn(0f, 1f)
            Box(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(surf2)) {
                Box(Modifier.fillMaxWidth(f).height(8.dp).background(accent1))
            }
            Text("${(f * 100).toInt()} %  ·  ${mb(read)} von ${mb(total)}", color = muted, fontSize = 14.sp)
        } else if (read > 0) {
            Text(mb(read), color = muted, fontSize = 14.sp)
        }
        val started = PlaylistStore.loadStarted
        if (started > 0L) {
            val s = ((now - started) / 1000).coerceAtLeast(0)
            Text("%d:%02d".format(s / 60, s % 60), color = muted, fontSize = 14.sp, noTranslate = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FocusButton("Abbrechen", Modifier.focusRequester(focus), false, true) { PlaylistStore.cancel() }
            // Before the titles are read the load can still stop and ask for the languages.
            if (!PlaylistStore.downloadDone && !PlaylistStore.askRequested) {
                FocusButton("Sprachen wählen", Modifier, false, true) { PlaylistStore.requestLanguageChoice() }
            }
        }
    }
}

/** 1,572,864 bytes give "1.5 MB". */
private fun mb(b: Long): String = String.format(Locale.US, "%.1f MB", b / 1_048_576.0)

/** "de" gives "Deutsch" in the interface language; other tags are shown as they are. */
private fun langName(tag: String): String {
    if (tag.isBlank()) return "Ohne Sprache"
    val name = runCatching { Locale.forLanguageTag(tag).getDisplayLanguage(Lang.locale()) }.getOrNull()
    return if (name.isNullOrBlank() || name == tag) tag.uppercase() else name
}

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
private fun LanguageChoice(ask: PlaylistStore.LangAsk) {
    // Starts from the store's preselection; every press on a language toggles it.
    var shown by remember(ask) { mutableStateOf(ask.preselect.intersect(ask.counts.keys)) }
    val focus = remember { FocusRequester() }
    LaunchedEffect(ask) { delay(100); runCatching { focus.requestFocus() } }
    val fits = shown.isNotEmpty() && ask.fits(shown)
    Column(
        Modifier.widthIn(max = 900.dp).fillMaxWidth().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Welche Sprachen sollen geladen werden?", color = Color.White, fontSize = 24.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
        Text(
            "Die Playlist ist größer als der Speicher dieses Geräts erlaubt. Wähle die Sprachen, " +
                "die du brauchst; die Auswahl wird gespeichert.",
            color = muted, fontSize = 15.sp, lineHeight = 21.sp,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ask.counts.entries.sortedByDescending { it.value }.forEachIndexed { i, (tag, n) ->
                FocusButton(
                    "${langName(tag)} ($n)",
                    if (i == 0) Modifier.focusRequester(focus) else Modifier,
                    tag in shown,
                    true,
                ) { shown = if (tag in shown) shown - tag else shown + tag }
            }
        }
        Text(
            "${ask.titlesOf(shown)} von ${ask.titles} Titeln  ·  ${mb(ask.estimate(shown))} von ${mb(ask.budget)}",
            color = if (fits) muted else DS.danger, fontSize = 15.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FocusButton("Laden", Modifier, true, fits) { ask.choose(shown) }
            FocusButton("Alle laden", Modifier, false, true) { ask.chooseAll() }
            FocusButton("Abbrechen", Modifier, false, true) { ask.choose(null) }
        }
    }
}

/*
 * Sections of the settings "About" card that use helpers nothing else calls: own API keys (TMDB,
 * OMDb, OpenSubtitles, SubDL) saved through Config and checked one after another by
 * checkApiKeys, and the storage areas of General with their size on disk and a clear that asks
 * twice (clearAreaAndTick bumps a tick so the sizes are read again).
 */
package com.brivenix.app.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.General
import com.brivenix.app.data.Config
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Field
import com.brivenix.app.ui.common.PillButton
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Own keys: four fields, one button that saves them and then checks each against its service. */
@Composable
fun ApiKeysSection(ctx: Context) {
    val scope = rememberCoroutineScope()
    // Config.init and Config.initSubs sit inside the first remember, so they run once, on first
    // composition, before the remembers below read the saved keys.
    val tmdb = remember { Config.init(ctx); Config.initSubs(ctx); mutableStateOf(Config.ownTmdb(ctx)) }
    val omdb = remember { mutableStateOf(Config.ownOmdb(ctx)) }
    val os = remember { mutableStateOf(Config.OS_KEY) }
    val sd = remember { mutableStateOf(Config.SD_KEY) }
    // Each status starts empty and stays hidden until checkApiKeys writes a result into it;
    // KeyField draws only non-empty statuses.
    val tmdbStatus = remember { mutableStateOf("") }
    val omdbStatus = remember { mutableStateOf("") }
    val osStatus = remember { mutableStateOf("") }
    val sdStatus = remember { mutableStateOf("") }
    // While busy is true the button shows "Prüfe …" and further presses return at once, so at most
    // one check is started from here at a time.
    val busy = remember { mutableStateOf(false) }
    SectionTitle("Eigene API-Schlüssel")
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        KeyField("TMDB", tmdb.value, tmdbStatus.value) { tmdb.value = it }
        KeyField("OMDb", omdb.value, omdbStatus.value) { omdb.value = it }
        KeyField("OpenSubtitles", os.value, osStatus.value) { os.value = it }
        KeyField("SubDL", sd.value, sdStatus.value) { sd.value = it }
        // The keys are saved first, then busy is set and the check is launched in this
        // composable's scope. Leaving the section cancels that coroutine.
        PillButton(if (busy.value) "Prüfe …" else "Speichern & prüfen", onClick = {
            if (busy.value) return@PillButton
            Config.save(ctx, tmdb.value, omdb.value)
            Config.saveSubs(ctx, os.value, sd.value)
            busy.value = true
            scope.launch { checkApiKeys(tmdb, tmdbStatus, omdb, omdbStatus, os, osStatus, sd, sdStatus, busy) }
        })
    }
    Hint("Ein eigener Schlüssel ersetzt den eingebauten Zugang; ein leeres Feld entfernt den eigenen Schlüssel.")
}

/**
 * The clear button reports an empty value through the same onChange as typing. Saved empty, it
 * removes the own key, as the hint under the section says.
 */
@Composable
private fun KeyField(label: String, value: String, status: String, onChange: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Color.White, fontSize = 16.sp)
        // The field takes the remaining row width next to the label.
        Field(value, onChange, "$label-Schlüssel", Modifier.weight(1f), onClear = { onChange("") })
    }
    if (status.isNotEmpty()) Text(status, color = Color(0xFFADBACA), fontSize = 14.sp, raw = true)
}

/** Storage areas with their size; each can be cleared after a second press. */
@Composable
fun StorageSection(ctx: Context) {
    val scope = rememberCoroutineScope()
    // Bumping tick changes the key of produceState below, which restarts the producer and reads
    // the sizes again.
    val tick = remember { mutableIntStateOf(0) }
    // Sizes start as an empty list and are read on the IO dispatcher. Until they arrive, getOrNull
    // yields null and every area shows "…".
    val sizes by produceState(emptyList<Long>(), tick.intValue) {
        value = withContext(Dispatchers.IO) { storageAreaSizes(ctx) }
    }
    SectionTitle("Speicher")
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Area i is shown with sizes[i], so storageAreaSizes has to return its sizes in the order
        // of General.AREAS.
        General.AREAS.forEachIndexed { i, area ->
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(area.title, color = Color.White, fontSize = 17.sp)
                    // Bytes are divided by 1048576, the bytes in one MB; 5242880 bytes gives "5.0
                    // MB". Locale.US keeps a dot as the decimal mark.
                    val size = sizes.getOrNull(i)?.let { String.format(Locale.US, "%.1f MB", it / 1048576.0) } ?: "…"
                    Text("${area.note} · $size", color = Color(0xFFADBACA), fontSize = 14.sp)
                }
                // ConfirmPill calls this only on the second press; the clear then runs as a
                // coroutine of this composable's scope.
                ConfirmPill("Leeren") { scope.launch { clearAreaAndTick(ctx, area, tick) } }
            }
        }
    }
    Hint("Geleerte Bereiche lädt die App bei Bedarf neu.")
}

/*
 * Builds the live-TV settings block for timeshift buffering, buffer size, recording folder and
 * post-show padding, then lists existing recordings. Every control reads its current value from
 * LiveSettings and writes changes back through a setter that takes the Context, so
 * LiveSettings.init has to run before any of these reads. The recordings list is loaded from
 * Recorder.list and reloads whenever a local counter is bumped after a stop or delete, or when the
 * count of active recordings changes.
 */
package com.brivenix.app.ui.live

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.Recorder
import com.brivenix.app.data.LiveSettings
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.hhmm
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.settings.Hint
import com.brivenix.app.ui.settings.SectionTitle
import com.brivenix.app.ui.settings.SelectRow
import com.brivenix.app.ui.settings.ToggleRow

/** Zurückspulen, Puffergröße und Aufnahme (beides liegt auf dem Gerät). */
@Composable
fun LiveBufferSection(ctx: Context) {
    // Runs first because every row below reads its current state from LiveSettings.
    LiveSettings.init(ctx)

    SectionTitle("Zurückspulen und Aufnehmen")
    ToggleRow(
        "Live TV zurückspulen",
        "Speichert den laufenden Sender auf dem Gerät. Dann kannst du pausieren, ohne etwas " +
            "zu verpassen, mit den Spultasten zurückspringen und mit „Zurück zu Live“ wieder " +
            "aufholen. Gilt für normale Live-Streams (nicht HLS).",
        LiveSettings.timeshift
    ) {
        LiveSettings.setTimeshift(ctx, it)
    }
    val bufferSizes = LiveSettings.BUFFER_MB
    // Integer division means sizes of 1024 and above show whole gigabytes, so 2048 becomes "2 GB";
    // smaller sizes stay in MB.
    val bufferLabels = bufferSizes.map {
        if (it >= 1024) "${it / 1024} GB" else "$it MB"
    }
    // If the stored size is not among BUFFER_MB, indexOf returns -1 and coerceAtLeast(0) makes
    // both the label and the selection fall back to the first entry. The callback maps the chosen
    // index back to a size.
    SelectRow(
        "Puffergröße", bufferLabels[bufferSizes.indexOf(LiveSettings.bufferMb).coerceAtLeast(0)],
        bufferLabels, bufferSizes.indexOf(LiveSettings.bufferMb).coerceAtLeast(0)
    ) {
        LiveSettings.setBufferMb(ctx, bufferSizes[it])
    }
    Hint("Ungefähr: 512 MB reichen für 10–20 Minuten in HD. Der Puffer wird beim Schließen des Players gelöscht.")

    // The folder list is fetched once and kept across recompositions, while the labels are rebuilt
    // from each folder's position and path.
    val recDirs = remember { Recorder.dirs(ctx) }
    val dirLabels = recDirs.mapIndexed { i, d -> Recorder.dirLabel(ctx, i, d) }
    val recDir = LiveSettings.recDir
    // The setting stores a position in this list, not a path. If the stored index is out of range,
    // the label and the selection both show the first folder, where Recorder.start then records.
    SelectRow("Speicherort für Aufnahmen", dirLabels.getOrElse(recDir) { dirLabels.first() },
        dirLabels, if (recDir in dirLabels.indices) recDir else 0) {
        LiveSettings.setRecDir(ctx, it)
    }
    // Padding is in minutes. A stored value that is not offered here still shows its own number in
    // the summary, but the selection falls back to the first option, 0 min.
    val padOptions = listOf(0, 2, 3, 5, 10, 15)
    SelectRow("Nachlauf nach Sendungsende", "${LiveSettings.recPad} min",
        padOptions.map { "$it min" },
        padOptions.indexOf(LiveSettings.recPad).coerceAtLeast(0)) {
        LiveSettings.setRecPad(ctx, padOptions[it])
    }
    Hint(
        "Aufnehmen: im Player bei einem Sender auf den roten Knopf. Die laufende Sendung wird bis " +
            "zu ihrem Ende laut TV-Guide aufgenommen, beginnt sie schon im Puffer, auch von ihrem " +
            "Anfang an. Schaust du währenddessen einen anderen Sender, braucht das eine zweite " +
            "Verbindung zu deinem Anbieter. Aufnahmen liegen im App-Ordner und werden beim " +
            "Deinstallieren der App gelöscht."
    )

    RecordingsList(ctx)
}

/**
 * Aufgenommene Sendungen – mit Stoppen und Löschen.
 */
@Composable
private fun RecordingsList(ctx: Context) {
    // Zähler, der nach Stoppen oder Löschen die Liste neu laden lässt.
    var version by remember { mutableIntStateOf(0) }
    // The active count is a key of the remember below, so a change between recompositions reloads
    // the files.
    val active = Recorder.active.size
    val files = remember(version, active) { Recorder.list(ctx) }
    SectionTitle("Aufnahmen (${files.size})")
    // With no recordings, only the title with a count of 0 and this hint are shown.
    if (files.isEmpty()) {
        Hint("Noch keine Aufnahmen.")
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The title counts every file, but at most the first 40 get a row.
        files.take(40).forEach { rec ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DS.radiusM))
                    .background(Color(0x12FFFFFF))
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        if (rec.running) "● " + rec.title else rec.title,
                        color = if (rec.running) Color(0xFFFF6B6B) else Color.White,
                        fontSize = 17.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        verbatim = true,
                    )
                    Text(
                        listOf(
                            rec.channel,
                            "${dayLabel(rec.startMs / 1000)} ${hhmm(rec.startMs / 1000)}",
                            "${rec.bytes / (1024 * 1024)} MB",
                        ).filter { it.isNotBlank() }.joinToString("  ·  "),
                        color = muted, fontSize = 13.sp, maxLines = 1, verbatim = true,
                    )
                }
                if (rec.running) {
                    // Looks up the active recording by its file. If none matches, nothing is
                    // stopped and only the counter bump reloads the list.
                    SmallPill("Stoppen", onClick = {
                        Recorder.active.firstOrNull { it.file == rec.file }
                            ?.let { Recorder.stop(ctx, it) }
                        version++
                    })
                }
                // Bumping the counter after deletion makes the remember above reload the list, so
                // the deleted entry disappears.
                SmallPill("Löschen", onClick = {
                    Recorder.delete(ctx, rec)
                    version++
                })
            }
        }
    }
    Hint("Abspielen: Live TV > „Aufnahmen“.")
}

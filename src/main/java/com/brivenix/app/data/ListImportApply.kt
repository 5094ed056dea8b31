/*
 * Reads the bytes of an imported list, matches its titles against the loaded playlist channels,
 * and stores the matched channel IDs under one source key per status. It then reports the counts
 * in a long toast.
 */
package com.brivenix.app.data

import android.content.Context
import android.widget.Toast

import com.brivenix.app.domain.ListImportLogic
import com.brivenix.app.i18n.Lang

/**
 * Import-Pfad: parsen, gegen die geladene Playlist matchen, Treffer je Status
 * in den [ImportedLists]-Speicher schreiben, Meldung zeigen.
 */
object ListImportApply {
    fun run(ctx: Context, name: String, bytes: ByteArray) {
        // If parsing throws, the list is empty, and the loop below still writes an empty ID list
        // for every status.
        val list = runCatching { ListImportLogic.parse(name, bytes) }.getOrDefault(emptyList())
        val matched = ListImportLogic.match(list, PlaylistStore.channels)
        val src = ImportedLists.sourceOf(bytes)
        // Each status gets one set call; duplicate channel IDs are removed before storing.
        ListImportLogic.Status.entries.forEach { status ->
            ImportedLists.set(ctx, src, status, matched.filter { it.second == status }.map { it.first.id }.distinct())
        }
        // list.size counts parsed titles and matched.size counts match pairs, so both numbers can
        // differ.
        Toast.makeText(
            ctx,
            "${Lang.tr("Liste importiert")}: ${list.size} ${Lang.tr("Titel gelesen")}, " +
                "${matched.size} ${Lang.tr("in deiner Playlist gefunden")} · ${Lang.tr("Kategorien")} > $src",
            Toast.LENGTH_LONG,
        ).show()
    }
}

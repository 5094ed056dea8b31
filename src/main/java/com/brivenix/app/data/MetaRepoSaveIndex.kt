/*
 * Persists MetaRepo's in-memory metadata index as a line file where each line holds a key, a tab
 * and a JSON object. Entries from slim carry all metadata fields, and entries from misses carry
 * only a marker with tmdbId -1, v 2 and a timestamp. The dirty flag is cleared before writing and
 * set again on any exception, so it decides whether a later call writes again. Data goes to a temp
 * file first, which is then renamed over the index.
 */
package com.brivenix.app.data

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlin.io.use
import org.json.JSONObject

/**
 * Seriennummern-Index persistieren. Atomar: erst _slim.tmp
 * schreiben, dann umbenennen — ein Prozesstod mitten im Schreiben korrumpiert
 * den Index nicht. dirty wird VOR dem Schreiben gelöscht: passiert
 * neu-gesetztes dirty während des Schreibens, bleibt es oben (kein verlorener
 * Save). Bei Fehler dirty zurück setzen, damit der nächste saveIndex nochmal
 * versucht (plattenvoll o. ä.) statt Daten still zu verlieren.
 */
internal suspend fun saveIndex(ctx: Context) {
    // Nothing has changed since the last successful save, so no file I/O happens.
    if (!MetaRepo.dirty) return
    MetaRepo.dirty = false
    val tmp = File(MetaRepo.dir(ctx), "_slim.tmp")
    try {
        // use closes the writer even when an exception is thrown, so the temp file is flushed and
        // closed before the rename.
        tmp.bufferedWriter().use { w ->
            for ((cat, m) in MetaRepo.slim) {
                // Schlüssel mit TAB/LF/CR würden das <key>\t<json>\n-Format
                // brechen. Solche Einträge überspringen statt den Index korrumpieren.
                if (cat.indexOf('\t') >= 0 || cat.indexOf('\n') >= 0 || cat.indexOf('\r') >= 0) continue
                val o = JSONObject()
                // An entry without a stored timestamp is stamped with the current time, so it is
                // saved as if it had just been fetched.
                o.put("ts", MetaRepo.slimTs[cat] ?: System.currentTimeMillis())
                o.put("tmdbId", m.tmdbId)
                o.put("isTv", m.isTv)
                o.put("poster", m.poster)
                o.put("backdrop", m.backdrop)
                o.put("rating", m.rating)
                o.put("year", m.year)
                // Genres are joined with "|" but gids and countries with ",", so whoever reads the
                // index has to split each field with its own separator.
                o.put("genres", m.genres.joinToString("|"))
                o.put("runtime", m.runtime)
                o.put("ext", m.extended)
                o.put("imdb", m.imdbRating)
                o.put("rt", m.rtRating)
                o.put("gids", m.genreIds.joinToString(","))
                o.put("lang", m.lang)
                o.put("votes", m.votes)
                o.put("countries", m.countries.joinToString(","))
                o.put("ui", m.uiLang)
                o.put("chk", m.checked)
                w.write(cat); w.write("\t"); w.write(o.toString()); w.write("\n")
            }
            for (cat in MetaRepo.misses) {
                if (cat.indexOf('\t') >= 0 || cat.indexOf('\n') >= 0 || cat.indexOf('\r') >= 0) continue
                val t = MetaRepo.missTs[cat] ?: System.currentTimeMillis()
                // For example, a miss with timestamp 1000 is written as the key, a tab and
                // {"tmdbId":-1,"v":2,"ts":1000}.
                w.write(cat); w.write("\t{\"tmdbId\":-1,\"v\":2,\"ts\":$t}\n")
            }
        }
        val final = File(MetaRepo.dir(ctx), "_slim.idx")
        if (!tmp.renameTo(final)) { // Fallback falls rename scheitert: löschen, dann erneut
            final.delete(); tmp.renameTo(final)
        }
    } catch (_: Exception) {
        // Schreibfehler: dirty wiederherstellen → nächster saveIndex versucht erneut
        MetaRepo.dirty = true
    }
}

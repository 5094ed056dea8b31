/*
 * Reads the cached season list on the IO dispatcher and passes the file's text to the given
 * parser.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.EpisodeLogic
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Zwischengespeicherte Staffelliste lesen, solange die Datei jünger als 72h ist; Fehler ergeben null.
internal suspend fun readCachedTvSeasons(f: File, parse: (String) -> List<EpisodeLogic.TmdbSeason>?) = withContext(Dispatchers.IO) {
    runCatching {
        // 72h.
        if (f.exists() && System.currentTimeMillis() - f.lastModified() < 72 * 3600_000L)
            parse(f.readText()) else null
    }.getOrNull()
}

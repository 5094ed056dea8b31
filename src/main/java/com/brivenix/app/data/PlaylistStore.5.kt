/*
 * Builds a parsed playlist from a local, optionally gzipped M3U file. build retries buildOnce,
 * which may first scan the file for per-language title counts, ask the user which languages to
 * load through a LangAsk handshake, store that choice, and then parse the file a second time
 * without the hidden languages. Both passes go through readFile, which resets byte progress and
 * can write a gzip UTF-8 copy of the text as it is read. epgFor separately derives EPG URLs from
 * the playlist URL.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.M3uParser
import com.brivenix.app.domain.ParsedPlaylist
import com.brivenix.app.domain.PlaylistError
import java.io.File

object PlaylistStore {
    private val XTREAM: Regex

    /**
     * Liest [src] streamend (optional gzip-entpackt) und übergibt den Reader an [body];
     * falls [teeTo] gesetzt ist, wird der gelesene Text dort mitgeschrieben.
     */
    private fun <T> readFile(src: File, gz: Boolean, cs: java.nio.charset.Charset, teeTo: File?,
                             body: (java.io.Reader) -> T): T {
        // Progress is reset on every call, so the scan pass and the parse pass each count from
        // zero against the on-disk size, because CountingStream sits below the decompressor.
        setTotalBytes(src.length()); setBytesRead(0); setDownloadDone(false)
        val fis = java.io.FileInputStream(src)
        val raw = CountingStream(fis) { setBytesRead(it) }
        val dec = if (gz) java.util.zip.GZIPInputStream(java.io.BufferedInputStream(raw, 65536), 65536)
                  else java.io.BufferedInputStream(raw, 65536)
        // Entpackte Form ist immer UTF-8 (so wird sie auch geschrieben); [cs] gilt dann nicht.
        val charset = if (gz) Charsets.UTF_8 else cs
        var reader: java.io.Reader = java.io.InputStreamReader(dec, charset)
        var tee: java.io.Writer? = null
        try {
            if (teeTo != null) {
                // Kopie als gzip-komprimiertes UTF-8 mitschreiben.
                tee = java.io.OutputStreamWriter(
                    FastGzip(java.io.FileOutputStream(teeTo)),
                    Charsets.UTF_8
                )
                // Only text that body actually reads reaches the copy, so a body that stops early
                // leaves a shorter copy.
                reader = TeeReader(reader, tee)
            }
            val v = body(reader)
            // Closing here finishes the gzip stream before returning. If closing throws, the catch
            // below deletes the copy.
            tee?.close()
            return v
        } catch (t: Throwable) {
            runCatching { tee?.close() }
            // A failed read or close leaves no partial copy behind.
            teeTo?.delete()
            throw t
        } finally {
            // The reader is closed on success and on failure. Close errors are swallowed so they
            // cannot replace the result or the original exception.
            runCatching { reader.close() }
        }
    }

    // Ergebnis von [build].
    class Built(val parsed: ParsedPlaylist, val hidden: Set<String>)

    /**
     * build catches this as the signal to run buildOnce again with a forced language prompt.
     */
    private class AskAgain : RuntimeException("Sprachauswahl")

    /**
     * Baut die Playlist. Ist eine Sprachauswahl angefordert oder reicht der Speicher
     * voraussichtlich nicht, wird die Liste vorab gezählt und VOR dem Parse-Durchlauf
     * nach den Sprachen gefragt.
     * @param teeTo falls gesetzt, wird die Quelle in dieser Datei als
     *  gzip-komprimiertes UTF-8 mitgeschrieben.
     */
    suspend fun build(
        c: Context, url: String, src: File, gz: Boolean,
        cs: java.nio.charset.Charset, ask: Boolean,
        teeTo: File?, forceAsk: Boolean = false,
    ): Built {
        var force = forceAsk
        /**
         * Each AskAgain causes another attempt with force set, so the next attempt always prompts.
         * When ask is false, the first AskAgain ends in PlaylistError instead.
         */
        while (true) {
            try {
                return buildOnce(c, url, src, gz, cs, ask, teeTo, force)
            } catch (a: AskAgain) {
                // Neue Sprachauswahl nötig: ohne Dialog ein klarer Fehler, sonst erneut mit Auswahl bauen.
                if (!ask) {
                    throw PlaylistError(
                        "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. " +
                                "Bitte weniger Sprachen wählen."
                    )
                }
                force = true
            }
        }
    }

    private suspend fun buildOnce(
        c: Context, url: String, src: File, gz: Boolean,
        cs: java.nio.charset.Charset, ask: Boolean,
        teeTo: File?, forceAsk: Boolean,
    ): Built {
        // Gemerkte Modalitäten anwenden.
        var hidden = PlaylistMode.withMode(c, url, LangFilter.hidden)
        val budget = budget()
        val doAsk = ask && (forceAsk || askRequested)
        // Every attempt consumes the request flag, so a single request prompts at most once.
        askRequested = false
        // Erstladen ohne gespeicherte Auswahl darf nicht blind alle Inhalte nehmen.
        val unresolvedFirstLoad = LangFilter.hidden.isEmpty() && !LangFilter.allChosen
        if (doAsk || unresolvedFirstLoad) {
            var srcLen = src.length()
            // For example, a 10 MB gzip file counts as 120 MB against the budget.
            if (gz) srcLen *= 12 // ~UTF-8-Ausbreitung einer komprimierten Liste
            // Sichtbarer M3U-Scan nur im Bedarfsfall.
            if (doAsk || srcLen > budget) {
                setPhase("Playlist wird geprüft …")
                val scan = readFile(src, gz, cs, null) { M3uParser.scanStream(it, guard()) }
                // Fragen, wenn angefordert oder die geschätzte Größe das Budget übersteigt.
                if (doAsk || LoadLogic.estimate(scan.bytes, hidden) > budget) {
                    if (!ask) {
                        // Ohne Dialog bleibt nur ein klarer Fehler.
                        throw PlaylistError(
                            "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. " +
                                    "Bitte weniger Sprachen wählen."
                        )
                    }
                    // Eine gespeicherte Auswahl hat Vorrang, sonst Vorauswahl nach Systemsprache.
                    val catalogLangs = scan.counts.keys.minus(hidden)
                    val preselect = if (LangFilter.hidden.isNotEmpty() && catalogLangs.isNotEmpty()) {
                        catalogLangs
                    } else {
                        LoadLogic.systemPreselect(scan.counts, systemLang())
                    }
                    // Dialog. null = "Laden abbrechen" → Fehler, Auswahl bleibt gespeichert.
                    val chosen = askLanguages(scan.counts, scan.bytes, budget, preselect)
                        ?: throw PlaylistError("Laden abgebrochen. Deine Angaben bleiben gespeichert.")
                    // Die Wahl merken.
                    LangFilter.set(c, scan.counts.keys.minus(chosen))
                    hidden = PlaylistMode.withMode(c, url, scan.counts.keys.minus(chosen))
                    // The load timestamp restarts after the answer, so time spent in the dialog is
                    // not included.
                    setLoadStarted(System.currentTimeMillis())
                }
            }
        }
        setPhase("Titel werden eingelesen …")
        // Parse-Durchlauf ohne die ausgeblendeten Sprachen.
        val parsed = readFile(src, gz, cs, teeTo) { M3uParser.parseStream(it, hidden, guard()) }
        return Built(parsed, hidden)
    }

    /** Stellt die Sprachauswahl als [LangAsk] bereit und wartet auf die Antwort;
     *  null = abgebrochen. */
    private suspend fun askLanguages(counts: Map<String, Int>, bytes: Map<String, Long>, budget: Long,
                                     preselect: Set<String>): Set<String>? {
        val loc = LangAsk(counts, bytes, preselect, budget)
        setLangAsk(loc)
        setPhase("Sprachen auswählen")
        try {
            return loc.answer.await()
        } finally {
            // The pending request is cleared whether the call is answered, cancelled while
            // awaiting, or fails.
            setLangAsk(null)
        }
    }

    // EPG-URL: explizit → Xtream (.../xmltv.php) → keine.
    fun epgFor(u: String, fromList: List<String>): List<String> {
        val urls = ArrayList(fromList)
        // When the URL matches, groups 1 to 3 fill the server, username and password of an
        // xmltv.php URL. That URL is added after the list's own EPG URLs.
        XTREAM.find(u)?.let {
            val srv = it.groupValues[1]; val usr = it.groupValues[2]; val pw = it.groupValues[3]
            urls.add("$srv/xmltv.php?username=$usr&password=$pw")
        }
        // distinct keeps first occurrences, so list URLs keep their order and a duplicate derived
        // URL is dropped.
        return urls.distinct()
    }

}

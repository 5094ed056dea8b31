/*
 * App-wide singleton that holds the active playlist: the list of sources, per-source extra data,
 * the primary items and the loading state. Loads go through one Mutex taken with tryLock, so a
 * second caller gets false at once instead of waiting. reapplyLanguages applies a language change
 * in memory, falls back to a full reload, or restores the previous filter on failure.
 * refreshCacheOnly renews only the raw cache on the IO dispatcher. A LangAsk carries an open
 * language question whose answer arrives through a CompletableDeferred.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LangTagLogic
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.MultiLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.ParsedPlaylist
import com.brivenix.app.domain.PlaylistLogic
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * App-weiter Cache + Ladezustand für die aktive Playlist.
 */
object PlaylistStore {
    /**
     * Job of the coroutine that currently holds loadLock; it is set right after locking and
     * cleared in the same finally block that unlocks.
     */
    @Volatile
    private var job: Job? = null

    @Volatile
    private var primaryUrl: String? = null

    @Volatile
    private var shownHidden: Set<String> = emptySet()

    /** Arbeitsbereich: alle Listen. */
    private val lists = SnapshotStateList<PL>()

    /**
     * Extra data per source key, kept in insertion order; a successful language reapply and clear
     * both empty it.
     */
    private val extras = LinkedHashMap<String, Extra>()

    @Volatile
    private var primaryItems: List<Item> = emptyList()

    private val loadLock = Mutex()

    /**
     * Sprachwechsel im Speicher anwenden.
     */
    suspend fun reapplyLanguages(c: Context): Boolean {
        // With no saved URL there is nothing to reapply, which counts as success.
        val url = savedUrl(c) ?: return true
        // Returns false without suspending when another load already holds the lock.
        if (!loadLock.tryLock()) return false
        return try {
            job = coroutineContext[Job]
            loading = true; error = null; phase = "Sprachauswahl wird angewendet …"
            bytesRead = 0L; totalBytes = -1L; downloadDone = false
            // Filter state taken before applying, so the FAILED branch can restore it.
            val snapshot = shownHidden
            // Emptying the shown items first when Mem.heapTight(0.45) reports true means the old
            // list is no longer held by them during the IO step.
            if (Mem.heapTight(0.45)) setItems(emptyList())
            val local = withContext(Dispatchers.IO) { applyLanguages(c, url) }
            when (local) {
                Local.OK -> {
                    extras.clear()
                    withContext(Dispatchers.IO) { rebuildAfterApply(c) }
                }
                // Lokal unmöglich: einmal neu laden.
                Local.NONE -> loadInner(c, url, false, false, false, false)
                // error is saved because the steps below may overwrite it. The raw data is
                // reloaded only if no raw channels remain.
                Local.FAILED -> {
                    val msg = error
                    LangFilter.set(c, snapshot - LangTagLogic.PSEUDO)
                    if (rawChannels.isEmpty()) withContext(Dispatchers.IO) { reloadAfterFailure(c, url) }
                    error = msg
                }
            }
            true
        } finally {
            // Runs on every branch and on exceptions, so the load flags always end reset and the
            // lock always ends released.
            loading = false; heavy = false; loadStarted = 0L; askRequested = false; job = null; loadLock.unlock()
        }
    }

    internal enum class Local { OK, NONE, FAILED }

    /**
     * Nur den CACHE erneuern, OHNE Sprachfrage/Status/UI-Setzen.
     */
    suspend fun refreshCacheOnly(c: Context, url: String): Boolean {
        ensure(c)
        // An unusable URL returns false before the lock is taken.
        val normalized = PlaylistLogic.normalizeUrl(url) ?: return false
        if (!loadLock.tryLock()) return false
        return try {
            job = coroutineContext[Job]
            withContext(Dispatchers.IO) { refreshRaw(c, normalized) }
        } finally {
            job = null; loadLock.unlock()
        }
    }

    /** Roh-Cache einer Liste verwerfen (ohne Lock). */
    internal fun dropRaw(c: Context, u: String) {
        // The info file is removed only when a raw file exists.
        if (rawFile(c, u).exists()) {
            rawFile(c, u).delete()
            infoFile(c, u).delete()
        }
    }

    val hasData: Boolean get() = rawChannels.isNotEmpty()

    fun showDemo(items: List<Item>) {
        error = null
        setItems(items)
    }

    fun clearDemo() = setItems(emptyList())

    /**
     * Files are deleted while lists still holds the URLs, and persist runs only after lists is
     * emptied.
     */
    fun clear(c: Context) {
        ensure(c)
        for (pl in lists) deleteFiles(c, pl.url)
        extras.clear()
        multi = emptySet(); primaryItems = emptyList(); primaryUrl = null
        merged = MultiLogic.Merged(emptyList(), emptySet(), emptyMap()); sourceNames = emptyList()
        lists.clear()
        persist(c)
        setItems(emptyList())
        langCounts = emptyMap(); langBytes = emptyMap()
    }

    private class AskAgain : RuntimeException("Sprachauswahl")

    internal class Built(val parsed: ParsedPlaylist, val hidden: Set<String>)

    /** Daten einer Zusatz-Quelle. */
    private class Extra(val items: List<Item>, val epg: List<String>, val order: Map<String, Int>)

    /**
     * Offene Sprach-Frage: Titel und Datenmenge je Sprache, Vorauswahl und
     * Budget. Die Antwort kommt über [choose] oder [chooseAll].
     */
    class LangAsk internal constructor(
        val counts: Map<String, Int>,
        val bytes: Map<String, Long>,
        val preselect: Set<String>,
        val budget: Long,
    ) {
        /**
         * Completes at most once; a later choose or chooseAll has no effect.
         */
        internal val answer = CompletableDeferred<Set<String>>()

        val titles get() = counts.values.sum()
        /**
         * With counts {de=10, en=5} and shown {de}, this gives 10.
         */
        fun titlesOf(shown: Set<String>) = counts.filterKeys { it in shown }.values.sum()

        /** Geschätzte Datenmenge für die angezeigte Auswahl (siehe [LoadLogic]). */
        fun estimate(shown: Set<String>) = LoadLogic.estimate(bytes, counts.keys - shown)

        /** Passt die Auswahl ins Budget? */
        fun fits(shown: Set<String>) = estimate(shown) <= budget

        fun choose(shown: Set<String>) { answer.complete(shown) }
        /**
         * Answers with every language in counts, whatever the budget.
         */
        fun chooseAll() { answer.complete(counts.keys) }

    }

}

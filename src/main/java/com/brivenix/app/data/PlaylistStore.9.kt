/*
 * PlaylistStore keeps the saved playlists in a Compose snapshot list and allows one load at a time
 * under a mutex. load takes the lock, hands the work to loadInner, and resets all progress state
 * however loadInner exits. loadInner checks the URL and resets progress fields, records a pending
 * load when saving, and may read the saved copy on the IO dispatcher. Unless that cached copy ends
 * the load early, it prepares on Default and then downloads on IO. finishSave selects or appends
 * the playlist entry and persists it.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.brivenix.app.domain.LoadLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.PlaylistLogic
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Holds the saved playlists and loads the active one in the background.
 */
object PlaylistStore {

    /**
     * Snapshot-backed, so Compose readers see added playlists; finishSave looks entries up by url.
     */
    private val lists: SnapshotStateList<PL> = mutableStateListOf()

    /**
     * Set to the running load's Job in loadInner and cleared in load's finally block.
     */
    @Volatile private var job: Job? = null

    private val loadLock = Mutex()

    // When set, an asking load asks for the choice again.
    @Volatile private var askNext: Boolean = false

    /**
     * Result of fetchSource; only OK counts as a usable saved copy.
     */
    private enum class Local { OK, NONE, FAILED }

    /**
     * Loads the playlist at [url] while holding the load lock and resets the
     * load state afterwards.
     */
    suspend fun load(
        c: Context,
        url: String,
        save: Boolean,
        skipNetworkWhenCached: Boolean = false,
        ask: Boolean = true,
        resumed: Boolean = false,
        requireFresh: Boolean = false,
    ): Boolean {
        // A normal load gives up if one is already running; a load that
        // requires fresh data waits for the running one instead.
        if (requireFresh) loadLock.lock() else if (!loadLock.tryLock()) return rawChannels.isNotEmpty()
        try {
            return loadInner(c, url, save, skipNetworkWhenCached, ask, resumed, requireFresh)
        } finally {
            // Reset the load state on every exit path; loadInner may return early.
            isLoading = false
            isHeavy = false
            langAsk = null
            loadStarted = 0L
            askRequested = false
            job = null
            loadLock.unlock()
        }
    }

    /** Removes this URL's transient download files. */
    private fun discardTransientDownload(c: Context, url: String) {
        // A file that exists but cannot be deleted aborts the load with an exception, and load's
        // finally block still resets the state.
        listOf(rawFile(c, url), partFile(c, url), infoFile(c, url)).forEach { file ->
            if (file.exists() && !file.delete()) {
                throw IllegalStateException("Could not prepare a fresh playlist download.")
            }
        }
    }

    private suspend fun loadInner(
        c: Context,
        url: String,
        save: Boolean,
        skipNetworkWhenCached: Boolean,
        ask: Boolean,
        resumed: Boolean,
        requireFresh: Boolean = false,
    ): Boolean {
        ensure(c)
        // A null result sets the error and returns false before job or isLoading is touched.
        val target = PlaylistLogic.normalizeUrl(url)
        if (target == null) { error = "Bitte eine gültige Adresse eingeben (beginnt mit http:// oder https://)."; return false }
        job = coroutineContext[Job]
        isLoading = true
        error = null
        isHeavy = false
        // Source counter: the main URL plus the extra ones.
        sourceNumber = 1
        sourceTotal = extraUrls(c).size + 1
        phase = "Gespeicherte Playlist wird gelesen …"
        bytesRead = 0L
        totalBytes = -1L
        downloadDone = false
        var askAgain = false
        if (save) {
            val pending = pending(c)
            // Asks again only for a non-resumed load of the same target whose pending record was
            // interrupted or failed with the memory-size message.
            askAgain = !resumed && pending != null && pending.url == target &&
                (pending.interrupted || pending.msg == "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen.")
            writePending(c, LoadLogic.started(pending, target, resumed))
        }
        // askNext forces the question only when this call allows asking.
        if (askNext && ask) {
            askAgain = true
        }
        // Read the saved copy first unless fresh data is required.
        var cached = false
        // The saved copy is read only when no channels are loaded; with requireFresh or existing
        // channels, cached stays false and the download path runs.
        if (rawChannels.isEmpty() && !requireFresh) {
            val r = withContext(Dispatchers.IO) { fetchSource(c, target, skipNetworkWhenCached, ask) }
            cached = r == Local.OK
        }
        if (cached) withContext(Dispatchers.IO) { parseSaved(c) }
        // With a usable cache and skipNetworkWhenCached, the load finishes without any network
        // work and reports success.
        if (cached && skipNetworkWhenCached && !requireFresh) {
            if (save) finishSave(c, target)
            return true
        }
        error = null
        // The prepare result is passed to downloadAndStore as before.
        val before = withContext(Dispatchers.Default) { prepare() }
        isHeavy = true
        // Keeps a start time already recorded during this load; load's finally block resets it to
        // 0.
        if (loadStarted == 0L) loadStarted = System.currentTimeMillis()
        val ok = withContext(Dispatchers.IO) {
            if (requireFresh) discardTransientDownload(c, target)
            downloadAndStore(c, target, ask, save, askAgain, before, cached)
        }
        isLoading = false
        return ok
    }

    private fun finishSave(c: Context, url: String) {
        // A URL already in the list is made active instead of being added twice; otherwise, with
        // two saved lists, the new entry becomes index 2.
        val existing = lists.indexOfFirst { it.url == url }
        if (existing >= 0) {
            active = existing
        } else {
            lists.add(PL(hostOf(url), url))
            active = lists.size - 1
        }
        // The pending record is cleared last, after the list and failover state are written.
        persist(c)
        syncFailover(c)
        clearPending(c)
    }

}

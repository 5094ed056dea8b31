/*
 * Loads a playlist for a URL and keeps the shared load state. loadExtra and fromLocal first try
 * the parsed cache when its header matches the current hidden-language set, then a rebuild from
 * the stored gz copy, and loadExtra finally falls back to a download. Every successful parse is
 * stored through writeCache and Catchup.saveParsed, so later local loads can skip parsing.
 * applyMulti serialises loads through loadLock and records the running Job in job while it holds
 * the lock.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LangTagLogic
import com.brivenix.app.domain.ParseStop
import com.brivenix.app.domain.ParsedPlaylist
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.PlaylistLogic
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

object PlaylistStore {

    /**
     * Held for a whole applyMulti run; tryLock makes a second caller return false at once instead
     * of waiting.
     */
    private val loadLock = Mutex()

    /**
     * Job of the coroutine currently holding loadLock, or null when none; volatile so other
     * threads read the latest value.
     */
    @Volatile private var job: Job? = null

    /**
     * While null, applyMulti returns true without loading anything.
     */
    @Volatile internal var primaryUrl: String? = null

    /**
     * The hidden set kept here is the one writeCache stores with the result, not the set read
     * before building.
     */
    internal class Built(
        val parsed: ParsedPlaylist,
        val hidden: Set<String>,
    )

    /**
     * Items, EPG URLs and order map returned by loadExtra, whichever source they came from.
     */
    private class Extra(
        val items: List<Item>,
        val epg: List<String>,
        val order: Map<String, Int>,
    )

    /**
     * With network false, if neither the cache nor the gz file yields items, control falls through
     * to the download path below.
     */
    private suspend fun loadExtra(
        ctx: Context, url: String, network: Boolean,
        requireFresh: Boolean = false,
    ): Extra {
        val hidden = PlaylistMode.withMode(ctx, url, LangFilter.hidden)
        if (!network) {
            val hdr = readHeader(ctx, url)
            // A header with no hidden set matches any filter; a header hidden {de} with current
            // {de, fr} skips the cache.
            if (hdr != null && (hdr.hidden == null || hdr.hidden == hidden)) {
                val cached = readCache(ctx, url, hidden)
                if (cached != null && cached.items.isNotEmpty()) {
                    return Extra(cached.items, cached.epg, cached.order)
                }
            }
            val gz = gzFile(ctx, url)
            // Ohne Netz: zuerst aus dem gespeicherten gz neu aufbauen.
            if (gz.exists()) {
                val built = build(ctx, url, gz, allowPartial = true,
                    forcedCharset = Charsets.UTF_8, offerSubset = false, gzTmp = null)
                val parsed = built.parsed
                if (parsed.items.isNotEmpty()) {
                    val epg = hdr?.epg?.takeIf { it.isNotEmpty() }
                        ?: epgFor(url, parsed.epgUrls)
                    // Offline, the order is never fetched; without a header it is an empty map.
                    val order = hdr?.order ?: emptyMap()
                    writeCache(ctx, url, parsed.items, epg, order,
                        parsed.counts, parsed.bytes, built.hidden)
                    Catchup.saveParsed(ctx, url, parsed.catchup)
                    return Extra(parsed.items, epg, order)
                }
            }
        }
        /**
         * Any failure of the offline attempt except cancellation gives null and falls back to
         * downloading.
         */
        if (requireFresh && cacheUnchanged(ctx, url)) {
            // Quelle unverändert: zuerst den lokalen Stand ohne Netz versuchen.
            val cached = runCatching { loadExtra(ctx, url, network = false) }
                .getOrElse { if (it is CancellationException) throw it; null }
            if (cached != null) return cached
        }
        if (requireFresh) discardTransientDownload(ctx, url)
        /**
         * requireFresh makes one download attempt after discarding leftovers; otherwise
         * downloadWithRetry is used.
         */
        val (body, charset) = if (requireFresh) {
            download(ctx, url)
        } else {
            downloadWithRetry(ctx, url)
        }
        val gz = gzFile(ctx, url)
        val gzTmp = tmp(gz)
        val built = build(ctx, url, body, allowPartial = false, forcedCharset = charset,
            offerSubset = false, gzTmp = gzTmp)
        val parsed = built.parsed
        /**
         * Throws before any cache write or gz commit when no channels were counted.
         */
        if (parsed.counts.isEmpty()) throw PlaylistError("Keine Sender in der Playlist gefunden.")
        val epg = epgFor(url, parsed.epgUrls)
        val order = fetchOrder(url)
        writeCache(ctx, url, parsed.items, epg, order, parsed.counts, parsed.bytes, built.hidden)
        Catchup.saveParsed(ctx, url, parsed.catchup)
        /**
         * Committed last, after the cache and catch-up data are stored.
         */
        commitGz(ctx, url, gzTmp)
        return Extra(parsed.items, epg, order)
    }

    /**
     * Returns false only when another load holds loadLock; the finally block clears loading, heavy
     * state and job and releases the lock on success, failure or cancellation.
     */
    suspend fun applyMulti(ctx: Context): Boolean {
        ensure(ctx)
        if (primaryUrl == null) return true
        // Nur ein Ladevorgang gleichzeitig.
        if (!loadLock.tryLock()) return false
        try {
            job = coroutineContext[Job]
            setLoading(true); setError(null)
            withContext(Dispatchers.IO) { applyMulti(ctx) }
            return true
        } finally {
            setLoading(false); setHeavy(false); job = null; loadLock.unlock()
        }
    }

    internal enum class Local { OK, NONE, FAILED }

    /**
     * NONE means no usable local data or gz use not allowed; FAILED means an error message was set
     * through setError.
     */
    internal suspend fun fromLocal(ctx: Context, url: String, allowGz: Boolean, ask: Boolean): Local {
        val tooLarge = "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen."
        val hidden = PlaylistMode.withMode(ctx, url, LangFilter.hidden)
        val hdr = readHeader(ctx, url)
        // The cache is used when its header matches the hidden set and either the header stores a
        // hidden set, a filter beyond the PSEUDO tags is active, or the cache file fits within
        // budget().
        if (hdr != null && (hdr.hidden != null ||
                (hidden - LangTagLogic.PSEUDO).isNotEmpty() ||
                cacheFile(ctx, url).length() <= budget()) &&
            (hdr.hidden == null || hdr.hidden == hidden)) {
            val cached = readCache(ctx, url, hidden)
            if (cached != null && cached.counts.isNotEmpty()) {
                show(ctx, url, cached.items, cached.epg, cached.order,
                    cached.counts, cached.bytes, hidden)
                return Local.OK
            }
        }
        val gz = gzFile(ctx, url)
        if (!allowGz || !gz.exists()) return Local.NONE
        setHeavy(true)
        // Keeps an earlier start time if one is already set.
        if (loadStarted == 0L) loadStarted = System.currentTimeMillis()
        return try {
            val built = build(ctx, url, gz, allowPartial = true, forcedCharset = Charsets.UTF_8,
                offerSubset = ask, gzTmp = null)
            val parsed = built.parsed
            if (parsed.counts.isEmpty()) return Local.NONE
            val epg = hdr?.epg?.takeIf { it.isNotEmpty() } ?: epgFor(url, parsed.epgUrls)
            val order = hdr?.order ?: emptyMap()
            phase = "Playlist wird gespeichert …"; downloadDone = true
            writeCache(ctx, url, parsed.items, epg, order,
                parsed.counts, parsed.bytes, built.hidden)
            Catchup.saveParsed(ctx, url, parsed.catchup)
            show(ctx, url, parsed.items, epg, order, parsed.counts, parsed.bytes, built.hidden)
            Local.OK
        } catch (e: CancellationException) {
            throw e
        } catch (e: OutOfMemoryError) {
            setError(tooLarge)
            Local.FAILED
        } catch (e: Exception) {
            // An exception after cancellation is reported as a cancellation instead.
            if (cancelled()) throw CancellationException("abgebrochen")
            // ParseStop gives the same too-large message as OutOfMemoryError.
            setError(if (e is ParseStop) tooLarge else PlaylistLogic.friendlyError(e))
            Local.FAILED
        }
    }

}

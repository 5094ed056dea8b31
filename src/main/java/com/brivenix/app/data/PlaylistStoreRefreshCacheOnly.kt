/*
 * Runs one cache refresh end to end: download with retry, build into a temporary gzip target,
 * write the item cache and catchup data, then promote that gzip. Any non-cancellation exception or
 * out-of-memory error drops the raw download instead.
 */
package com.brivenix.app.data

import android.content.Context
import java.util.concurrent.CancellationException

/**
 * The cache-only refresh: downloads the playlist, builds it, and writes the
 * cache. Returns false when nothing was parsed; on an error the raw file is
 * dropped and false is returned. Cancellation is rethrown.
 */
suspend fun refreshCacheOnlyBody(c: Context, u: String): Boolean {
    // Set only after commitGz returns, so a failure at any earlier step yields false.
    var promoted = false
    try {
        val dl = PlaylistStore.downloadWithRetry(c, u)
        val src = dl.first
        val enc = dl.second
        val gz = PlaylistStore.tmp(PlaylistStore.gzFile(c, u))
        val built = PlaylistStore.build(c, u, src, false, enc, ask = false, teeTo = gz)
        // Returning here skips writeCache and commitGz, so the temporary gzip is never promoted.
        if (built.parsed.counts.isEmpty()) return false
        PlaylistStore.writeCache(
            c, u, built.parsed.items, PlaylistStore.epgFor(u, built.parsed.epgUrls),
            PlaylistStore.fetchOrder(u), built.parsed.counts, built.parsed.bytes, built.hidden
        )
        // Save the parsed catchup data alongside the items.
        Catchup.saveParsed(c, u, built.parsed.catchup)
        PlaylistStore.commitGz(c, u, gz)
        promoted = true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Cleanup is the same for ordinary exceptions and out-of-memory errors.
        PlaylistStore.dropRaw(c, u)
    } catch (e: OutOfMemoryError) {
        PlaylistStore.dropRaw(c, u)
    }
    return promoted
}

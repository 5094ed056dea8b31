/*
 * Runs one playlist load against the shared PlaylistStore state. It either reuses the list that is
 * already cached or shown, or it downloads, parses, caches and shows a new one. run tries the
 * reuse path only when requireFresh is set and the cache is unchanged. Otherwise it calls
 * downloadPath, which writes the cache and gz file and then either updates the shown list in place
 * or calls show. Errors become user-facing text in error and, when save is set, go to failPending;
 * cancellation is always rethrown.
 */
package com.brivenix.app.data

import android.content.Context
import com.brivenix.app.data.PlaylistStore.Local
import com.brivenix.app.data.PlaylistStore.askNext
import com.brivenix.app.data.PlaylistStore.build
import com.brivenix.app.data.PlaylistStore.commitGz
import com.brivenix.app.data.PlaylistStore.discardTransientDownload
import com.brivenix.app.data.PlaylistStore.download
import com.brivenix.app.data.PlaylistStore.downloadDone
import com.brivenix.app.data.PlaylistStore.downloadWithRetry
import com.brivenix.app.data.PlaylistStore.epgFor
import com.brivenix.app.data.PlaylistStore.error
import com.brivenix.app.data.PlaylistStore.extraError
import com.brivenix.app.data.PlaylistStore.failPending
import com.brivenix.app.data.PlaylistStore.fetchOrder
import com.brivenix.app.data.PlaylistStore.filterVer
import com.brivenix.app.data.PlaylistStore.filtered
import com.brivenix.app.data.PlaylistStore.filteredFor
import com.brivenix.app.data.PlaylistStore.filteredVer
import com.brivenix.app.data.PlaylistStore.finishSave
import com.brivenix.app.data.PlaylistStore.fromLocal
import com.brivenix.app.data.PlaylistStore.gzFile
import com.brivenix.app.data.PlaylistStore.langBytes
import com.brivenix.app.data.PlaylistStore.langCounts
import com.brivenix.app.data.PlaylistStore.loadExtras
import com.brivenix.app.data.PlaylistStore.phase
import com.brivenix.app.data.PlaylistStore.primaryEpg
import com.brivenix.app.data.PlaylistStore.primaryItems
import com.brivenix.app.data.PlaylistStore.primaryOrder
import com.brivenix.app.data.PlaylistStore.primaryUrl
import com.brivenix.app.data.PlaylistStore.rawChannels
import com.brivenix.app.data.PlaylistStore.residentCache
import com.brivenix.app.data.PlaylistStore.restartCatchup
import com.brivenix.app.data.PlaylistStore.show
import com.brivenix.app.data.PlaylistStore.shownHidden
import com.brivenix.app.data.PlaylistStore.shownOf
import com.brivenix.app.data.PlaylistStore.sig
import com.brivenix.app.data.PlaylistStore.tmp
import com.brivenix.app.data.PlaylistStore.writeCache
import com.brivenix.app.domain.ParseStop
import com.brivenix.app.domain.PlaylistError
import com.brivenix.app.domain.PlaylistLogic
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

/** Normaler Weg: Download → parsen → cachen → anzeigen. */
internal class LoadInnerOk(
    private val requireFresh: Boolean,
    private val c: Context,
    private val u: String,
    private val ask: Boolean,
    private val save: Boolean,
    private val forceAsk: Ref.BooleanRef,
    private val before: Long,
    private val usedCache: Ref.BooleanRef,
) {
    /** @return true wenn geladen wurde oder der bisherige Cache weiter gilt, sonst false. */
    suspend fun run(): Boolean {
        try {
            // The fast path needs both requireFresh and an unchanged cache; without requireFresh
            // the code always downloads.
            if (requireFresh && PlaylistStore.cacheUnchanged(c, u)) {
                val h = PlaylistMode.withMode(c, u, LangFilter.hidden)
                // schon angezeigte Liste wiederverwenden, sonst aus dem lokalen Cache laden
                val resident = primaryUrl == u && primaryItems.isNotEmpty() &&
                    residentCache.reusable(u, h, true)
                // fromLocal is only tried when the resident list cannot be reused, and only a
                // Local.OK result skips the download.
                val fast = resident || fromLocal(c, u, true, ask) == Local.OK
                if (fast) {
                    if (resident) {
                        // Filterergebnis nur neu berechnen, wenn Liste oder Filterstand sich geändert haben
                        val raw = rawChannels
                        val ver = filterVer()
                        // The !== identity check tells whether filtered was computed from this
                        // exact rawChannels list object; together with the filter version it keeps
                        // shownOf from running again when nothing changed.
                        if (filteredFor !== raw || filteredVer != ver) {
                            filtered = shownOf(raw)
                            filteredFor = raw
                            filteredVer = ver
                        }
                    }
                    // downloadDone is set although nothing was downloaded, because the reused list
                    // counts as a complete playlist.
                    error = null; downloadDone = true
                    loadExtras(c, network = true, requireFresh = true)
                    residentCache.accept(u, shownHidden)
                    if (save) finishSave(c, u)
                    // The playlist came from cache here, so success depends only on whether
                    // loading the extras left an extraError.
                    return extraError == null
                }
            }
            downloadPath()
            if (save) finishSave(c, u)
            askNext = false
            // Without requireFresh an extras error never fails the load; with requireFresh, any
            // extraError returns false.
            return !(requireFresh && extraError != null)
        } catch (e: CancellationException) {
            if (save) failPending(c, "Laden abgebrochen. Deine Angaben bleiben gespeichert.")
            throw e
        } catch (e: Exception) {
            // A cancelled store can surface as an ordinary exception, so it is turned back into a
            // CancellationException after failPending.
            if (PlaylistStore.cancelled()) {
                if (save) failPending(c, "Laden abgebrochen. Deine Angaben bleiben gespeichert.")
                throw CancellationException("abgebrochen")
            }
            // ParseStop means the chosen content is too large for device memory, so askNext is set
            // to ask for the language choice again next time.
            val stopped = e is ParseStop
            val msg = if (stopped) "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen."
            else PlaylistLogic.friendlyError(e)
            if (stopped) askNext = true
            // The error is set only if nothing is displayed yet, or the caller saves or requires
            // fresh data; otherwise the old list stays visible without a message.
            if (rawChannels.isEmpty() || save || requireFresh) error = msg
            if (save) failPending(c, msg)
            // A failed load still counts as success when a cache was in use and fresh data was not
            // required.
            return usedCache.element && !requireFresh
        } catch (e: OutOfMemoryError) {
            // An OutOfMemoryError is treated like ParseStop, with the same message, askNext flag
            // and return rule.
            askNext = true
            if (save) failPending(c, "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen.")
            if (rawChannels.isEmpty() || save || requireFresh) error =
                "Die gewählten Inhalte sind zu groß für den Speicher dieses Geräts. " +
                "Bitte weniger Sprachen wählen."
            return usedCache.element && !requireFresh
        }
    }

    private suspend fun downloadPath() {
        // With requireFresh any transient download is discarded first, and only a single download
        // attempt is made instead of downloadWithRetry.
        if (requireFresh) discardTransientDownload(c, u)

        // 1. Download
        val (file, rawCharset) = if (requireFresh) download(c, u) else downloadWithRetry(c, u)

        // 2. Parsen
        val gzTmp = tmp(gzFile(c, u))
        // The parse writes into a temporary gz file. commitGz runs only after writeCache and
        // Catchup.saveParsed, so an exception before that point never reaches it.
        val built = build(c, u, file, false, rawCharset,
            ask = ask, teeTo = gzTmp, forceAsk = forceAsk.element)
        val parsed = built.parsed
        // Empty counts means no channels were found; the PlaylistError goes to the generic
        // handler, which turns it into the user message.
        if (parsed.counts.isEmpty()) throw PlaylistError("Keine Sender in der Playlist gefunden.")
        // Playlist-Download hier komplett.
        downloadDone = true

        // 3. Parser fertig → EPG, dann Merken + Anzeigen
        val epg = epgFor(u, parsed.epgUrls)
        phase = "Kategorien werden sortiert …"; val order = fetchOrder(u)
        phase = "Playlist wird gespeichert …"
        writeCache(c, u, parsed.items, epg, order, parsed.counts, parsed.bytes, built.hidden)
        Catchup.saveParsed(c, u, parsed.catchup)
        commitGz(c, u, gzTmp)
        // The load counts as unchanged only when the item signature equals before, a cache was
        // used and the hidden set matches. In that case the shown list is kept and only the EPG,
        // order, counts and bytes are replaced.
        val unchanged = sig(parsed.items) == before &&
                usedCache.element && built.hidden == shownHidden
        if (unchanged) {
            // passt zum schon Gezeigten: kein Neustart, nur Speichern + Rest
            primaryEpg = epg; primaryOrder = order
            langCounts = parsed.counts; langBytes = parsed.bytes
            restartCatchup(c)
        } else show(c, u, parsed.items, epg, order, parsed.counts, parsed.bytes, built.hidden)

        // 4. Zusatzdaten laden
        loadExtras(c, network = true, requireFresh = requireFresh)
    }
}

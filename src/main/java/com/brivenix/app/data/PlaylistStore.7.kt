/*
 * Holds the main playlist and any number of extra playlists and merges them into the single item
 * list the app shows. loadExtras fetches each configured extra URL into the extras map, and then
 * rebuild combines the filtered main items with the loaded extras and publishes the result.
 * rebuild also derives the movie twin lookup, source names, EPG URLs and category order, and
 * starts Catchup and Xmltv. Both paths return early until primaryUrl is set, so the main playlist
 * must be stored first.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.MultiLogic
import com.brivenix.app.domain.PL
import com.brivenix.app.domain.ParseStop
import com.brivenix.app.domain.PlaylistLogic
import java.util.concurrent.CancellationException

// Inhalt der Haupt- und der weiteren Playlists.
object PlaylistStore {
    /** Eine weitere Playlist: Items, EPG-URLs und Kategorie-Reihenfolge. */
    private class Extra(val items: List<Item>, val epg: List<String>, val order: Map<String, Int>)

    /** Alle geladenen weiteren Playlists nach URL. */
    private val extras = LinkedHashMap<String, Extra>()
    /** Signatur aus EPG-URLs und Live-Items beim letzten Xmltv-Start (0 = noch nie gestartet). */
    private var epgSig = 0L
    private var epgUrls: List<String> = emptyList()

    @Volatile internal var primaryUrl: String? = null
    @Volatile internal var primaryItems: List<Item> = emptyList()
    /** EPG-URLs der Haupt-Playlist. */
    internal var primaryEpg: List<String> = emptyList()
    internal var primaryOrder: Map<String, Int> = emptyMap()

    /** Filme aus verdeckten Quellen nach "Quelle|mk". */
    @Volatile private var twins: Map<String, Item> = emptyMap()

    private val lists = mutableStateListOf<PL>()
    /**
     * Display name from the lists entry with this URL, or the URL's host when no entry matches.
     */
    private fun nameOf(u: String) = lists.find { it.url == u }?.name ?: hostOf(u)

    /** Haupt-Playlist und geladene weitere Playlists zusammenlegen und veroeffentlichen. */
    internal fun rebuild(c: Context) {
        val url = primaryUrl ?: return
        IgnoredGroups.init(c)
        val urls = extraUrls(c)
        // Drops loaded extras whose URL is no longer configured, so removed sources vanish on the
        // next publish.
        extras.keys.retainAll(urls.toSet())
        // Keeps the configured order and skips URLs that have not been loaded yet; names and merge
        // inputs follow this order, with the main playlist first.
        val loaded = urls.mapNotNull { u -> extras[u]?.let { u to it } }
        val names = listOf(nameOf(url)) + loaded.map { nameOf(it.first) }
        val merged = MultiLogic.merge(
            listOf(PlaylistMode.filter(c, url, primaryItems)) +
                loaded.map { PlaylistMode.filter(c, it.first, it.second.items) },
            names
        )
        val visible = merged.visible()
        val epg = (primaryEpg + loaded.flatMap { it.second.epg }).distinct()
        // The twin map holds only shadowed items, keyed by src and mk; putIfAbsent keeps the first
        // item in merge order when a key repeats.
        twins = if (merged.shadow.isEmpty()) {
            emptyMap()
        } else {
            val m = HashMap<String, Item>()
            for (item in merged.items) {
                if (item.id in merged.shadow) m.putIfAbsent("${item.src}|${item.mk}", item)
            }
            m
        }
        this.merged = merged
        sourceNames = names
        epgUrls = epg
        catOrder = MultiLogic.mergeOrder(listOf(primaryOrder) + loaded.map { it.second.order })
        setItems(visible, shownOf(visible))
        // Catchup receives the unfiltered items of every source, not the merged view.
        Catchup.startAll(c, listOf(url to primaryItems) + loaded.map { it.first to it.second.items })
        // The signature covers only the EPG URL list and the live items, so a change that touches
        // only movies does not restart Xmltv.
        val newSig = epg.hashCode() * 31L + sig(visible.filter { it.kind == Kind.LIVE })
        if (newSig != epgSig) {
            val first = epgSig == 0L
            epgSig = newSig
            // Beim ersten Start verzoegert laden
            Xmltv.start(c, epg, visible, if (first) 6000L else 0L)
        }
    }

    internal fun restartCatchup(c: Context) {
        val url = primaryUrl ?: return
        Catchup.startAll(c, listOf(url to primaryItems) +
            extraUrls(c).mapNotNull { u -> extras[u]?.let { u to it.items } })
    }

    /** Gegenstueck eines Films in Quelle k, sonst null. */
    fun twin(i: Item, k: Int): Item? = if (i.kind == Kind.MOVIE) twins["$k|${i.mk}"] else null

    fun inSource(i: Item, k: Int): Boolean = merged.inSource(i, k)

    fun bySource(k: Int): List<Item> {
        // Reads merged once so the filter and its predicate use the same snapshot even if rebuild
        // swaps it.
        val m = merged
        return shownOf(m.items.filter { m.inSource(it, k) })
    }

    /** Alle weiteren Playlists laden und mit der Haupt-Playlist zusammenlegen. Eine
     *  defekte weitere Playlist legt die Haupt-Playlist nicht lahm. */
    internal suspend fun loadExtras(c: Context, network: Boolean, requireFresh: Boolean = false) {
        val extra = extraUrls(c)
        // Clears the previous error so that only failures from this run are reported.
        extraError = null
        if (extra.isEmpty()) {
            // Once every extra URL has been removed, the stale extras are cleared and the merge
            // falls back to the main playlist alone.
            if (extras.isNotEmpty()) { extras.clear(); rebuild(c) }   // Quellen wieder weg -> normale Ansicht
            return
        }
        heavy = false
        var okAny = false
        var tried = 0
        for (u in extra) {
            // Extras are numbered from 2, so the third URL reports 4, even when it is skipped.
            sourceNumber = tried + 2
            tried++
            if (!network && u in extras) continue   // ohne Netz: bereits geladene Quelle behalten
            if (cancelled()) throw CancellationException("abgebrochen")
            // Bei knappem Heap keine weitere Quelle laden
            if (Mem.heapTight(0.60)) {
                extraError = "Zu wenig Speicher für eine weitere Playlist auf diesem Gerät."
                break
            }
            phase = "Weitere Playlist wird geladen: ${nameOf(u)}"
            val e = try {
                loadExtra(c, u, network, requireFresh)
            } catch (ce: CancellationException) {
                throw ce
            } catch (ex: Exception) {
                // Direktladen fehlgeschlagen: einmal ohne Netz erneut versuchen
                val retried = if (network && !requireFresh) {
                    // The retry uses the offline path, and if it succeeds no error is shown.
                    runCatching { loadExtra(c, u, false) }.getOrNull()
                } else {
                    null
                }
                if (retried == null) {
                    extraError = nameOf(u) + ": " + (if (ex is ParseStop) "Die gewählten Inhalte sind " +
                        "zu groß für den Speicher dieses Geräts. Bitte weniger Sprachen wählen."
                        else PlaylistLogic.friendlyError(ex))
                }
                retried
            } catch (oom: OutOfMemoryError) {
                extraError = nameOf(u) + ": Die gewählten Inhalte sind zu groß für den Speicher " +
                    "dieses Geräts. Bitte weniger Sprachen wählen."
                null
            }
            // A failed load leaves any earlier copy of this URL in extras untouched.
            if (e != null) { extras[u] = e; okAny = true }
        }
        // Weitere Playlists sind nur additiv: ohne Erfolg nur neu aufbauen,
        // wenn noch entfernte Quellen geladen sind.
        if (!okAny) { if (extras.keys.any { it !in extra }) rebuild(c) }
        else rebuild(c)
    }
}

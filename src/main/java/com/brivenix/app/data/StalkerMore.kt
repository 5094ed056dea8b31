/*
 * Pages more content of Stalker categories into the app one chunk at a time, both into the shared
 * added map and into an attached BrowseState. Category cursors for each playlist URL are read
 * lazily from disk into refs, then advanced or removed after every chunk. attach, detach and
 * prefetch cancel the running job and bump gen, so an older load sees it is stale and stops.
 * wantMore keeps at most one job running, and next calls it again when a chunk brought nothing for
 * the view.
 */
package com.brivenix.app.data

import android.content.Context
import android.util.Log

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.Snapshot

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.M3uParser
import com.brivenix.app.domain.StalkerLogic
import com.brivenix.app.ui.browse.BrowseReq
import com.brivenix.app.ui.browse.BrowseState

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Lataa Stalker-kategorioiden loput sisällöt pala kerrallaan ja lisää ne
 * avoinna olevaan näkymään.
 */
object StalkerMore {

    const val AHEAD = 30

    /** Kaatunutta kategoriaa ei kysytä uudelleen ennen kuin tämä aika on kulunut. */
    private const val RETRY_AFTER_MS = 120_000L

    /**
     * The SupervisorJob keeps one failing load from cancelling the scope, and the IO dispatcher
     * runs the disk and network work in next.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Guards refs, failedAt, job, view and writes to gen.
     */
    private val lock = Any()

    /** Soittolistan osoite → (refKey → kategoria), luettu levyltä ensimmäisellä kerralla. */
    private val refs = HashMap<String, MutableMap<String, StalkerLogic.CatRef>>()

    /** refKey → mihin hetkeen kaatui. Vain tästä istunnosta, ei säily. */
    private val failedAt = HashMap<String, Long>()

    /** Ryhmä → sivutuksella lisätyt kohteet. */
    val added = mutableStateMapOf<String, List<Item>>()

    fun reset() {
        synchronized(lock) {
            refs.clear()
            failedAt.clear()
        }
        // Applied as one mutable snapshot, so Compose readers see the whole clear at once, even
        // when it comes from a background thread.
        Snapshot.withMutableSnapshot {
            added.clear()
        }
    }

    /** Lisätyt kohteet ladattujen eteen, ilman niitä, jotka on jo ladattu. */
    fun withAdded(group: String, loaded: List<Item>): List<Item> {
        val extra = added[group] ?: return loaded
        val ids = loaded.mapTo(HashSet()) { it.id }
        // Added items come first, and any whose id already appears in loaded is dropped: added [a,
        // b] with loaded [b, c] gives [a, b, c].
        return extra.filter { it.id !in ids } + loaded
    }

    private fun refsOf(c: Context, u: String): MutableMap<String, StalkerLogic.CatRef> = synchronized(lock) {
        refs.getOrPut(u) {
            val text = runCatching { PlaylistStore.stalkerMoreFile(c, u).takeIf { it.exists() }?.readText() }.getOrNull()
            // Keys are the type and id joined by a tab, and the LinkedHashMap keeps the decoded
            // order. A missing or unreadable file passes null to decodeCats.
            StalkerLogic.decodeCats(text).associateByTo(LinkedHashMap()) { refKey(it) }
        }
    }

    private fun refKey(r: StalkerLogic.CatRef) = "${r.type}\t${r.id}"

    private fun refsFor(c: Context, u: String, group: String, kinds: Set<Kind>): List<StalkerLogic.CatRef> =
        synchronized(lock) {
            StalkerLogic.catsFor(refsOf(c, u).values, group, Kind.MOVIE in kinds, Kind.SERIES in kinds)
        }

    /** Kategorioiden yhteismäärä, tai null, jos kategorioita ei ole tai jonkin määrä on tuntematon. */
    fun total(c: Context, group: String, kinds: Set<Kind>): Int? {
        val u = PlaylistStore.shownUrl ?: return null
        val all = refsFor(c, u, group, kinds).map { it.total }
        // One unknown count spoils the sum: totals [10, 0] give null, while [10, 5] give 15.
        return all.takeIf { it.isNotEmpty() && it.all { t -> t > 0 } }?.sum()
    }

    /** Aloittaa latauksen ilman näkymää, ellei ryhmälle ole jo lisätty mitään. */
    fun prefetch(c: Context, group: String, kinds: Set<Kind>) {
        // Any key counts, even one holding an empty list, so a group is prefetched only once until
        // reset.
        if (group in added) return
        val ctx = c.applicationContext
        // Kept so a later wantMore can launch without a Context.
        app = ctx
        synchronized(lock) {
            job?.cancel()
            // With view cleared, next runs without a state, and a wantMore for an older state
            // returns early.
            view = null
            gen++
            val g = gen
            job = scope.launch {
                try {
                    next(ctx, group, kinds, null, g)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Log.w("StalkerMore", "prefetch failed: " + e.javaClass.simpleName)
                }
            }
        }
    }

    @Volatile
    private var app: Context? = null

    @Volatile
    private var view: BrowseState? = null

    /** Kasvaa aina, kun näkymä vaihtuu; vanhentunut lataus lopettaa itsensä. */
    @Volatile
    private var gen = 0

    private var job: Job? = null

    /** Yhteinen ryhmä, jos kaikki kohteet ovat samassa ryhmässä. */
    private fun groupOf(req: BrowseReq): String? {
        val g = req.items.firstOrNull()?.group ?: return null
        return g.takeIf { req.items.all { it.group == g } }
    }

    fun attach(c: Context, state: BrowseState) {
        app = c.applicationContext
        synchronized(lock) {
            job?.cancel(); job = null
            view = state
            gen++
        }
        wantMore(state)
    }

    fun detach() {
        synchronized(lock) {
            job?.cancel(); job = null
            view = null
            gen++
        }
    }

    /** Käynnistää seuraavan palan latauksen, jos näkymä on kiinnitetty eikä lataus ole jo käynnissä. */
    fun wantMore(state: BrowseState) {
        val c = app ?: return
        synchronized(lock) {
            // This is an identity check, so a state that was detached or replaced loads nothing
            // more.
            if (view !== state) return
            if (job?.isActive == true) return
            val g2 = gen
            // Items spread over several groups have no common group, so nothing is paged.
            val g = groupOf(state.req) ?: return
            val kinds = state.req.items.mapTo(HashSet()) { it.kind }
            job = scope.launch {
                try {
                    next(c, g, kinds, state, g2)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Log.w("StalkerMore", "load failed: " + e.javaClass.simpleName)
                }
            }
        }
    }

    /** Lataa seuraavan palan ensimmäisestä kategoriasta, joka ei ole hiljattain kaatunut. */
    private suspend fun next(c: Context, group: String, kinds: Set<Kind>, state: BrowseState?, g: Int) {
        val u = PlaylistStore.shownUrl ?: return
        val src = StalkerLogic.parse(u) ?: return
        val now = System.currentTimeMillis()
        val ref = synchronized(lock) {
            // A category that never failed defaults to 0 and always qualifies. One that failed at
            // t=0 is skipped until now passes 120 000.
            refsFor(c, u, group, kinds).firstOrNull { now - (failedAt[refKey(it)] ?: 0L) > RETRY_AFTER_MS }
        } ?: return
        val context = coroutineContext
        // live() turns false once the coroutine is cancelled or once attach, detach or prefetch
        // has bumped gen.
        fun live() = context.isActive && g == gen
        val chunk = StalkerApi.loadChunk(src, ref) { if (!live()) throw CancellationException("left") }
        // A stale result stops here, before anything is stored or refs advance, so the same
        // position is asked for again later.
        if (!live()) return
        val got = if (chunk.m3u.isBlank()) emptyList() else M3uParser.parse("#EXTM3U\n${chunk.m3u}")
        val all = PlaylistStore.appendItems(c, u, got)
        val mine = all.filter { it.group == group && it.kind in kinds }
        synchronized(lock) {
            val map = refsOf(c, u)
            // A finished category is removed so it is never picked again. Otherwise the returned
            // ref replaces the entry under the same key and keeps its place in the map.
            if (chunk.done) map.remove(refKey(chunk.ref)) else map[refKey(chunk.ref)] = chunk.ref
            if (!chunk.ok) failedAt[refKey(chunk.ref)] = System.currentTimeMillis()
        }
        Snapshot.withMutableSnapshot {
            // This chunk's items for the group go in front of earlier chunks, the same order that
            // withAdded gives.
            added[group] = all.filter { it.group == group } + (added[group].orEmpty())
            if (state != null && mine.isNotEmpty()) state.req = state.req.copy(items = mine + state.req.items)
        }
        // Pala onnistui mutta ei tuonut näkymälle mitään: kysytään heti seuraavaa.
        if (state != null && mine.isEmpty() && chunk.ok && !chunk.done) {
            // job still points at this running coroutine, and clearing it lets the isActive check
            // in wantMore pass.
            synchronized(lock) { job = null }
            wantMore(state)
        }
    }
}

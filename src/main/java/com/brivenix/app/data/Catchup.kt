/*
 * Keeps the catch-up (archive) data of the live channels. saveParsed writes what M3uParser found
 * for one playlist into catchup_<hash>.tsv next to the playlist cache, so loads from the cache,
 * which skip parsing, still know it. startAll reads those files for every shown source on the IO
 * dispatcher and keeps the entries of the channels that are present; a newer call replaces a
 * running one. count is Compose state for the settings page; get and url serve the player, url
 * through CatchupLogic.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import com.brivenix.app.domain.CatchupInfo
import com.brivenix.app.domain.CatchupLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Archiv-Angaben der Live-Sender (Sender-ID → CatchupInfo). */
object Catchup {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private var job: Job? = null
    /** Bumped by each startAll, so an older run sees it is stale and drops its result. */
    private var gen = 0

    /** Channel id to its catch-up data, for the sources startAll was last given. */
    @Volatile private var byId: Map<String, CatchupInfo> = emptyMap()

    private val countState = mutableIntStateOf(0)

    /** Number of channels with an archive. */
    val count: Int get() = countState.intValue

    /** Same key as the playlist cache files (trimmed URL's hash). */
    fun file(c: Context, url: String) = File(c.filesDir, "catchup_${url.trim().hashCode()}.tsv")

    /**
     * Stores the parsed catch-up data of one playlist, one "id TAB mode TAB days TAB source" line
     * per channel, through a .tmp file; an empty map removes the file.
     */
    fun saveParsed(c: Context, url: String, data: Map<String, CatchupInfo>) {
        val f = file(c, url)
        if (data.isEmpty()) { f.delete(); return }
        val t = File(f.path + ".tmp")
        try {
            t.bufferedWriter().use { w ->
                for ((id, ci) in data) {
                    val src = ci.source.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ')
                    w.append(id).append('\t').append(ci.mode.toString()).append('\t')
                        .append(ci.days.toString()).append('\t').append(src).append('\n')
                }
            }
            f.delete()
            if (!t.renameTo(f)) t.delete()
        } catch (_: Exception) {
            t.delete()
        }
    }

    /** Reads one stored file; a missing or broken file gives what could be read. */
    private fun read(f: File): Map<String, CatchupInfo> {
        if (!f.exists()) return emptyMap()
        val out = HashMap<String, CatchupInfo>()
        runCatching {
            f.bufferedReader().useLines { lines ->
                for (line in lines) {
                    val p = line.split('\t', limit = 4)
                    if (p.size < 3) continue
                    val mode = p[1].toIntOrNull() ?: continue
                    val days = p[2].toIntOrNull() ?: continue
                    out[p[0]] = CatchupInfo(mode, days, p.getOrElse(3) { "" })
                }
            }
        }
        return out
    }

    /**
     * Loads the stored data of every source (playlist URL to its items) in the background and
     * keeps the entries of the live channels among the items. Replaces what an earlier call held.
     */
    fun startAll(c: Context, sources: List<Pair<String, List<Item>>>) {
        val app = c.applicationContext ?: c
        synchronized(lock) {
            job?.cancel()
            val g = ++gen
            job = scope.launch {
                val m = HashMap<String, CatchupInfo>()
                for ((url, items) in sources) {
                    val stored = read(file(app, url))
                    if (stored.isEmpty()) continue
                    for (it in items) {
                        if (it.kind == Kind.LIVE) stored[it.id]?.let { ci -> m[it.id] = ci }
                    }
                }
                synchronized(lock) {
                    if (g != gen) return@launch
                    byId = m
                    countState.intValue = m.size
                }
            }
        }
    }

    /** Catch-up data of a channel, or null when it has no archive. */
    fun get(id: String): CatchupInfo? = byId[id]

    fun has(ch: Item): Boolean = ch.kind == Kind.LIVE && byId.containsKey(ch.id)

    /**
     * Archive URL of the programme from [startMs] to [endMs] on channel [ch], or null when the
     * channel has no archive or the programme lies outside it.
     */
    fun url(ch: Item, startMs: Long, endMs: Long, nowMs: Long = System.currentTimeMillis()): String? {
        val ci = get(ch.id) ?: return null
        if (!CatchupLogic.inWindow(ci, startMs / 1000, nowMs / 1000)) return null
        return CatchupLogic.url(ci, ch.url, startMs / 1000, endMs / 1000, nowMs / 1000)
    }
}

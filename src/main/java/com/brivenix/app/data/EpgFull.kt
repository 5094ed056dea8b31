/*
 * The full programme list of a live channel for the in-player guide and catch-up: every entry the
 * sources know, past ones included (Epg only keeps the current slot and what follows). Local XMLTV
 * data is used when it has entries; otherwise the Xtream server behind the channel's play URL is
 * asked for its complete table (get_simple_data_table). Results are cached for 10 minutes.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EpgFull {
    private val cache = LruCache<String, Pair<Long, List<EpgEntry>>>(200)
    private const val TTL_MS = 10 * 60_000L

    /** Alle bekannten Sendungen des Senders, nach Beginn sortiert (Zeiten in Sekunden). */
    suspend fun get(item: Item): List<EpgEntry> {
        val nowMs = System.currentTimeMillis()
        cache.get(item.id)?.let { if (nowMs - it.first < TTL_MS) return it.second }
        return withContext(Dispatchers.Default) {
            val local = Xmltv.forChannel(item.tvgId).sortedBy { it.start }
            val rows = if (local.isNotEmpty()) local else {
                val endpoint = Epg.xtreamApi(item, "get_simple_data_table")
                val body = endpoint?.let { EpgNet.fetch(it) }
                body?.let { Epg.parseListings(it) }.orEmpty()
            }
            if (rows.isNotEmpty()) cache.set(item.id, nowMs to rows)
            rows
        }
    }

    /** Zwischengespeicherte Liste, solange frisch; sonst null. */
    fun peek(item: Item): List<EpgEntry>? =
        cache.get(item.id)?.takeIf { System.currentTimeMillis() - it.first < TTL_MS }?.second
}

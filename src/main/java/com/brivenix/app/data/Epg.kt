/*
 * Supplies the now/next programme list for a live channel, preferring local XMLTV entries and
 * otherwise asking the Xtream server behind the channel's play URL. now() checks the shared cache,
 * then nowFresh() tries local data, builds a get_short_epg URL through xtreamApi(), fetches it
 * with EpgNet and parses it with parseListings(). Only non-empty results are cached, and peek()
 * applies the same 120 s freshness rule as now().
 */
package com.brivenix.app.data

import android.util.Base64
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.epgSane
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Short-EPG (Xtream get_short_epg), the broadcast schedule for the live guide/mini (what's on NOW +
// what's next). Stream ids are parsed from the m3u live URL (live/<user>/<pass>/<streamId>.ts)
// and reuse the connected source creds. Local XMLTV data is preferred when it covers the current
// slot. Cached briefly so flipping channels / re-opening mini doesn't refetch. Any failure of the
// Xtream fetch falls back to the local entries (possibly empty).
object Epg {
    // id → (fetched ms, entries). LRU-bounded to 400 channels; a 120 s TTL applies per entry.
    private val cache = LruCache<String, Pair<Long, List<EpgEntry>>>(400)
    private val LIVE_RE = Regex("^(https?://[^/]+)/(?:live/)?([^/]+)/([^/]+)/(\\d+)(?:\\.\\w+)?(?:\\?.*)?$")

    // Drops the whole EPG view cache.
    fun trim() { cache.clear() }

    // Whether this channel has any guide source: an Xtream live URL or an XMLTV entry for its tvg id.
    fun supported(item: Item): Boolean = LIVE_RE.matches(item.url) || Xmltv.has(item.tvgId)

    // Xtream player_api URL for `action` on this live stream. `null` ⇒ not an Xtream line.
    internal fun xtreamApi(item: Item, action: String): String? {
        val m = LIVE_RE.find(item.url) ?: return null
        val (base, user, pass, sid) = m.destructured
        // Re-encode: put the user/pass we parsed from the play-url back into a real API url.
        return "$base/player_api.php?username=$user&password=$pass&action=$action&stream_id=$sid"
    }

    private fun decode(s: String): String {
        if (s.isBlank()) return ""
        return try {
            // A result that is blank or holds U+FFFD (bytes that are not valid UTF-8) counts as
            // not base64, so the raw string is kept.
            String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8).takeIf { it.isNotBlank() && !it.contains('\uFFFD') } ?: s
        } catch (e: Exception) { s }   // not base64 → use as-is
    }

    // Parse an Xtream `epg_listings` response (title/description base64 + second timestamps) into
    // entries sorted by start. `keep(start, end)` lets the caller drop rows before any decode;
    // defaults to keeping everything. Malformed bodies yield whatever was parsed so far.
    internal fun parseListings(body: String, keep: (Long, Long) -> Boolean = { _, _ -> true }): List<EpgEntry> {
        val list = ArrayList<EpgEntry>()
        try {
            val arr = JSONObject(body).optJSONArray("epg_listings") ?: return list
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                // Timestamps arrive as strings; a row with a missing or non-numeric bound is
                // skipped rather than ending the parse.
                val s = o.optString("start_timestamp").toLongOrNull() ?: continue
                val e = o.optString("stop_timestamp").toLongOrNull() ?: continue
                if (!epgSane(s, e) || !keep(s, e)) continue
                list += EpgEntry(decode(o.optString("title")), decode(o.optString("description")), s, e)
            }
        } catch (e: Exception) { }
        if (list.size > 1) list.sortBy { it.start }   // providers do not reliably order the window
        return list
    }

    // Current + upcoming entries for this channel; served from the cache while within the TTL.
    suspend fun now(item: Item): List<EpgEntry> {
        val nowMs = System.currentTimeMillis()
        val nowS = nowMs / 1000
        // A fresh hit returns without switching dispatchers.
        cache.get(item.id)?.let { if (nowMs - it.first < 120_000) return it.second }

        return withContext(Dispatchers.Default) { nowFresh(item, nowMs, nowS) }
    }

    private suspend fun nowFresh(item: Item, nowMs: Long, nowS: Long): List<EpgEntry> {
        // Dropping ended entries keeps the list to the current slot and later ones.
        val local = Xmltv.forChannel(item.tvgId).filter { it.end > nowS }
        // Local data wins only when something is airing now; take(8) matches the limit=8 sent to
        // Xtream.
        if (local.isNotEmpty() && current(local) != null) return local.take(8).also { cache.set(item.id, nowMs to it) }

        // Without an Xtream URL the local remainder is returned uncached, so the next call
        // re-reads XMLTV.
        val endpoint = xtreamApi(item, "get_short_epg") ?: return local.take(8)

        val body = EpgNet.fetch("$endpoint&limit=8")
        if (body != null) {
            val rows = parseListings(body)
            // An empty parse is not cached, so a failed or empty fetch is retried on the next call
            // instead of pinning an empty schedule for 120 s.
            if (rows.isNotEmpty()) {
                cache.set(item.id, nowMs to rows)
                return rows
            }
        }
        return local.take(8)
    }

    // Non-suspending read of a still TTL-valid cached schedule, or null when there is none.
    fun peek(item: Item): List<EpgEntry>? {
        val (fetchedMs, entries) = cache.get(item.id) ?: return null
        if (System.currentTimeMillis() - fetchedMs < 120_000) return entries
        return null
    }

    // The entry airing right now (start inclusive, end exclusive), or null.
    fun current(list: List<EpgEntry>): EpgEntry? {
        // Seconds, to compare against the second-based entry bounds.
        val now = System.currentTimeMillis() / 1000
        return list.firstOrNull { now >= it.start && now < it.end }
    }
}

/*
 * "Continue watching": one resume entry per item, newest first, held in a Compose state list and
 * written in full as a JSON array to profile-scoped preferences after every change. save applies
 * the resume rules of ResumeLogic; target turns an entry back into the title and URL to play.
 */
package com.brivenix.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import com.brivenix.app.Profiles
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.ResumeLogic
import org.json.JSONArray
import org.json.JSONObject

object WatchStore {
    private const val MAX = 60
    private const val KEY = "entries"

    /** Observable resume entries, index 0 the most recently saved; at most one per item id. */
    val entries = mutableStateListOf<Entry>()

    private fun prefs(c: Context) = Profiles.sp(c, "novaiptv_watch")

    fun init(c: Context) {
        // Emptiness is the loaded marker, as in History.
        if (entries.isNotEmpty()) return
        val raw = prefs(c).getString(KEY, null) ?: return
        // An unreadable array loads nothing; single bad objects are skipped.
        val a = runCatching { JSONArray(raw) }.getOrNull() ?: return
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            val id = o.optString("id")
            if (id.isEmpty() || entries.any { it.itemId == id }) continue
            entries += Entry(
                id, o.optString("title"), o.optString("url"),
                o.optLong("pos"), o.optLong("dur"), o.optLong("ts"),
                o.optInt("season"), o.optInt("ep"), o.optBoolean("next"),
            )
        }
    }

    /**
     * Records the position of an item (posMs of durMs). Before 30 s nothing changes, so a quick
     * look does not replace an older entry. A watched title drops its entry; for a series with a
     * [next] episode an entry pointing at that episode's start takes its place. Otherwise the
     * entry moves to the front with the new position.
     */
    fun save(
        c: Context, itemId: String, title: String, url: String, posMs: Long, durMs: Long,
        season: Int = 0, ep: Int = 0, next: Episode? = null,
    ) {
        val now = System.currentTimeMillis()
        val e = when {
            ResumeLogic.watched(posMs, durMs) -> next?.let {
                Entry(itemId, it.title, it.url, 0, 0, now, it.season, it.num, next = true)
            }
            ResumeLogic.resumable(posMs, durMs) -> Entry(itemId, title, url, posMs, durMs, now, season, ep)
            else -> return
        }
        entries.removeAll { it.itemId == itemId }
        if (e != null) entries.add(0, e)
        while (entries.size > MAX) entries.removeAt(entries.lastIndex)
        store(c)
    }

    /** Drops the entry of one item. No-op if there is none. */
    fun remove(c: Context, itemId: String) {
        if (!entries.removeAll { it.itemId == itemId }) return
        store(c)
    }

    /**
     * Title and URL to resume [e] of [item]. For a series the stored or title-parsed season and
     * episode are looked up in the (loaded) episode list: the stored URL is kept when it is one of
     * that episode's sources, otherwise the variant matching the saved quality choice, else the
     * episode URL. Anything not found falls back to the stored title and URL, then the item's.
     */
    fun target(c: Context, item: Item, e: Entry): Pair<String, String> {
        val title = e.title.ifBlank { item.title }
        val url = e.url.ifBlank { item.url }
        if (item.kind != Kind.SERIES) return title to url
        val se = if (e.season > 0 || e.ep > 0) e.season to e.ep else ResumeLogic.seasonEp(e.title)
        val ep = se?.let { (s, n) -> LazySeries.full(item).episodes.firstOrNull { it.season == s && it.num == n } }
            ?: return title to url
        val urls = listOf(ep.url) + ep.variants.map { it.url }
        val pick = when {
            e.url in urls -> e.url
            else -> {
                val (q, lang, label) = VariantPref.get(c, item.id)
                ep.variants.firstOrNull { v ->
                    (q != null || lang != null || label != null) &&
                        (q == null || v.quality == q) && (lang == null || v.lang == lang) &&
                        (label == null || v.label == label)
                }?.url ?: ep.url
            }
        }
        return "${item.title} S${ep.season}E${ep.num}" to pick
    }

    private fun store(c: Context) {
        val a = JSONArray()
        for (e in entries) a.put(JSONObject()
            .put("id", e.itemId).put("title", e.title).put("url", e.url)
            .put("pos", e.pos).put("dur", e.dur).put("ts", e.ts)
            .put("season", e.season).put("ep", e.ep).put("next", e.next))
        prefs(c).edit().putString(KEY, a.toString()).apply()
    }
}

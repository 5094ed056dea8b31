/*
 * Searches channels and their guide entries for a text query. Channel-name matches come first,
 * each carrying the entry airing at nowSec. After them come programmes whose normalized titles
 * contain every query word, sorted by start time and capped at limit. Matching relies on
 * ChannelSearch normalization and on Xmltv's per-channel entry lookup.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.data.Xmltv
import com.brivenix.app.domain.ChannelSearch
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item

object GuideSearchLogic {
    class Hit(val channel: Item, val entry: EpgEntry?, val now: EpgEntry? = null)
    fun search(channels: List<Item>, query: String, nowSec: Long, limit: Int = 60, maxChannels: Int = 150): List<Hit> {
        val q = ChannelSearch.norm(query)
        if (q.isEmpty()) return emptyList()
        val words = q.split(' ').filter { it.isNotEmpty() }
        val out = ArrayList<Hit>()
        /**
         * At most maxChannels name matches are kept; each one's now entry is the first whose
         * half-open start-until-end range contains nowSec.
         */
        ChannelSearch.filter(channels, query).take(maxChannels).forEach { out.add(Hit(it, null, Xmltv.forChannel(it.tvgId).firstOrNull { e -> nowSec in e.start until e.end })) }
        val progs = ArrayList<Hit>()
        for (ch in channels) {
            for (e in Xmltv.forChannel(ch.tvgId)) {
                // skip programmes that ended more than an hour ago
                if (e.end <= nowSec - 3600) continue
                val t = ChannelSearch.norm(e.title)
                if (words.all { t.contains(it) }) progs.add(Hit(ch, e))
            }
            // stop scanning further channels once enough programmes matched
            if (progs.size > 600) break
        }
        /**
         * entry is never null here, because only programme hits are added to progs.
         */
        progs.sortBy { it.entry!!.start }
        out.addAll(progs.take(limit))
        return out
    }
}

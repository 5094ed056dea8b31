/*
 * Counts, over the whole unfiltered playlist, how many items of each kind carry each tag from
 * IgnoredGroups.tagOf, in one pass per kind.
 */
package com.brivenix.app.ui.settings

import com.brivenix.app.data.IgnoredGroups
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Kind

// Per kind: up to 40 group tags with their item counts, most frequent first and the empty tag last.
fun ignoredGroupStats(): Map<Kind, List<Pair<String, Int>>> {
    val channels = PlaylistStore.unfilteredChannels()
    val kinds = listOf(Kind.MOVIE, Kind.SERIES, Kind.LIVE).iterator()
    val stats = LinkedHashMap<Kind, List<Pair<String, Int>>>()
    while (kinds.hasNext()) {
        val kind = kinds.next()
        val counts = HashMap<String, Int>()
        val items = channels.iterator()
        while (items.hasNext()) {
            val item = items.next()
            // Items whose tagOf result is null are left out, while an empty tag is counted like
            // any other.
            val tag = if (item.kind == kind) IgnoredGroups.tagOf(item) else null
            if (tag != null) {
                val current = counts.get(tag)
                val count = if (current != null) current + 1 else 1
                counts.put(tag, count)
            }
        }
        val sorted = ArrayList(
            counts.entries.sortedWith(
                comparator = compareBy<Map.Entry<String, Int>>({ it.key.isEmpty() }, { -it.value })
            )
        )
        // With more than 40 tags, the empty tag sorts last and is dropped.
        val top = sorted.take(40)
        val entries = top.iterator()
        val pairs = ArrayList<Pair<String, Int>>(top.size)
        while (entries.hasNext()) {
            val entry = entries.next()
            pairs.add(Pair(entry.key, entry.value))
        }
        stats.put(kind, pairs)
    }
    return stats
}

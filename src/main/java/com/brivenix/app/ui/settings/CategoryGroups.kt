/*
 * Builds the category list for settings from the whole unfiltered playlist, making one full pass
 * over all channels for each kind.
 */
package com.brivenix.app.ui.settings

import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.domain.Kind

// Per kind: non-blank group names with their item counts, sorted case-insensitively by name.
internal fun categoryGroups(): Map<Kind, List<Pair<String, Int>>> {
    val channels = PlaylistStore.unfilteredChannels()
    // Kinds are visited in this fixed order and the LinkedHashMap keeps it, so callers see movies,
    // then series, then live.
    val kinds = listOf(Kind.MOVIE, Kind.SERIES, Kind.LIVE).iterator()
    val groups = LinkedHashMap<Kind, List<Pair<String, Int>>>()
    while (kinds.hasNext()) {
        val kind = kinds.next()
        val counts = HashMap<String, Int>()
        val items = channels.iterator()
        while (items.hasNext()) {
            val item = items.next()
            // Names that are empty or only whitespace are skipped, so items without a group never
            // form an entry.
            val group = if (item.kind == kind && !item.group.isBlank()) item.group else null
            if (group != null) {
                val current = counts.get(group)
                val count = if (current != null) current + 1 else 1
                counts.put(group, count)
            }
        }
        // For example, counts {Drama=3, action=2} become [(action, 2), (Drama, 3)]; names
        // differing only in case stay separate entries.
        val sorted = ArrayList(counts.entries.sortedBy { it.key.lowercase() })
        val entries = sorted.iterator()
        val pairs = ArrayList<Pair<String, Int>>(sorted.size)
        while (entries.hasNext()) {
            val entry = entries.next()
            pairs.add(Pair(entry.key, entry.value))
        }
        // A kind with no groups still gets an empty list, so all three kinds are always present.
        groups.put(kind, pairs)
    }
    return groups
}

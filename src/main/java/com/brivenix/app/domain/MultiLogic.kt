/*
 * Merges several loaded playlists into the one list the app shows. Source 0 is the active
 * playlist, the others follow in their saved order; every entry is tagged with the index of its
 * source. A movie that an earlier source already has (same match key and language) is kept but
 * shadowed: it stays in items, so a view of its own source finds it, and leaves the merged view.
 * An entry whose id an earlier source already uses is the same stream and is dropped, except a
 * series (ids come from titles, episodes differ), which gets its source index added to the id.
 * Also merges the category orders and encodes the set of merged playlists for storage.
 */
package com.brivenix.app.domain

object MultiLogic {
    /**
     * Result of [merge]: all entries of all sources in merge order, the ids of the shadowed
     * ones, and the names of the sources by index (empty for a single playlist).
     */
    class Merged(
        val items: List<Item>,
        val shadow: Set<String>,
        val names: Map<Int, String>,
    ) {
        @Volatile private var shown: List<Item>? = null

        /** The merged view: [items] without the shadowed entries; [items] itself when none is. */
        fun visible(): List<Item> {
            if (shadow.isEmpty()) return items
            return shown ?: items.filter { it.id !in shadow }.also { shown = it }
        }

        /** Whether [i] came from source [k]. */
        fun inSource(i: Item, k: Int): Boolean = i.src == k
    }

    /**
     * Merges [lists], one per source with the active playlist first; [names] holds their display
     * names in the same order. A single list is taken over as it is.
     */
    fun merge(lists: List<List<Item>>, names: List<String>): Merged {
        val nameMap = names.withIndex().associate { it.index to it.value }
        if (lists.size <= 1) {
            return Merged(lists.firstOrNull().orEmpty(), emptySet(), if (lists.isEmpty()) emptyMap() else nameMap)
        }
        val out = ArrayList<Item>(lists.sumOf { it.size })
        val shadow = HashSet<String>()
        // Ids and movie keys of the sources merged so far; a source's own repeats are left alone.
        val earlierIds = HashSet<String>()
        val earlierMovies = HashSet<String>()
        for ((k, list) in lists.withIndex()) {
            val ids = ArrayList<String>(list.size)
            val movies = ArrayList<String>()
            for (raw in list) {
                var item = if (raw.src == k) raw else raw.copy(src = k)
                if (item.id in earlierIds) {
                    if (item.kind != Kind.SERIES) continue
                    item = item.copy(id = "${item.id}@$k")
                }
                if (item.kind == Kind.MOVIE) {
                    val key = "${item.mk}|${item.lang}"
                    if (key in earlierMovies) shadow.add(item.id) else movies.add(key)
                }
                ids.add(item.id)
                out.add(item)
            }
            earlierIds.addAll(ids)
            earlierMovies.addAll(movies)
        }
        return Merged(out, shadow, nameMap)
    }

    /**
     * One category order from the orders of all sources: the first source's positions stay, and
     * a category only a later source knows is placed after everything before it, keeping that
     * source's own sequence. For example {A=0, B=1} and {B=0, C=1} give {A=0, B=1, C=3}.
     */
    fun mergeOrder(orders: List<Map<String, Int>>): Map<String, Int> {
        val nonEmpty = orders.filter { it.isNotEmpty() }
        if (nonEmpty.size <= 1) return nonEmpty.firstOrNull() ?: emptyMap()
        val out = LinkedHashMap<String, Int>()
        var base = 0
        for (order in nonEmpty) {
            for ((name, pos) in order) out.putIfAbsent(name, base + pos)
            base = (out.values.maxOrNull() ?: -1) + 1
        }
        return out
    }

    /** The keys of the merged playlists as stored, e.g. "12,-7"; empty for none. */
    fun encodeKeys(keys: Set<Int>): String = keys.joinToString(",")

    /** Reads [encodeKeys]' form back; unreadable parts are skipped, null gives an empty set. */
    fun decodeKeys(s: String?): Set<Int> =
        s.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
}

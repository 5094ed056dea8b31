/*
 * Finds the playlist's own movies and series for titles from the metadata service (similar titles,
 * a person's filmography). Titles are compared folded to lowercase letters and digits, by kind,
 * and with the year when both sides have one (one year apart still matches). The title index is
 * built once per item list and kept until reset, which PlaylistStore calls whenever its list
 * changes.
 */
package com.brivenix.app.domain

/** Abgleich von Metadaten-Titeln mit der eigenen Mediathek. */
object LibMatch {
    private class Index(val of: List<Item>, val byKey: Map<String, List<Item>>)

    @Volatile private var index: Index? = null

    /** Drops the title index; the next [matches] builds it again. */
    fun reset() {
        index = null
    }

    private fun fold(s: String) = s.lowercase().filter { it.isLetterOrDigit() }

    private fun key(kind: Kind, title: String) = kind.name[0] + "|" + fold(title)

    private fun indexOf(all: List<Item>): Index {
        index?.let { if (it.of === all) return it }
        val m = HashMap<String, MutableList<Item>>()
        for (i in all) {
            if (i.kind == Kind.LIVE) continue
            val t = fold(i.title)
            if (t.isNotEmpty()) m.getOrPut(i.kind.name[0] + "|" + t) { ArrayList() }.add(i)
        }
        return Index(all, m).also { index = it }
    }

    /**
     * Items of [all] matching [refs], in the order of [refs], each item at most once and at most
     * [limit] in total.
     */
    fun matches(all: List<Item>, refs: List<Ref>, limit: Int): List<Item> {
        if (refs.isEmpty() || limit <= 0) return emptyList()
        val idx = indexOf(all)
        val out = LinkedHashMap<String, Item>()
        for (r in refs) {
            val kind = if (r.isTv) Kind.SERIES else Kind.MOVIE
            val found = listOfNotNull(r.title, r.original).distinct()
                .flatMap { idx.byKey[key(kind, it)].orEmpty() }
                .firstOrNull { i -> r.year == null || i.year == null || kotlin.math.abs(i.year - r.year) <= 1 }
            if (found != null) out.putIfAbsent(found.id, found)
            if (out.size >= limit) break
        }
        return out.values.toList()
    }
}

/*
 * Search index over a whole catalog. Every title is folded once by ChannelSearch.norm; a query
 * matches a title when each of its folded words starts a word of the title, so "star wa" finds
 * "Star Wars" and "Amélie" is found by "ame". Queries folding to fewer than two characters find
 * nothing. Titles that begin with the whole query come before the others; otherwise catalog order
 * is kept.
 */
package com.brivenix.app.domain

class SearchIndex(val all: List<Item>) {
    /** Folded titles, each with a leading space so a word start is always " " + word. */
    private val folded: Array<String> = Array(all.size) { " " + ChannelSearch.norm(all[it].title) }

    /** Hits split by kind: live channels, movies, series. */
    fun find(query: String): Triple<List<Item>, List<Item>, List<Item>> {
        val q = ChannelSearch.norm(query)
        if (q.length < 2) return Triple(emptyList(), emptyList(), emptyList())
        val starts = q.split(' ').map { " $it" }
        val lead = " $q"
        val first = ArrayList<Item>()
        val rest = ArrayList<Item>()
        for (i in all.indices) {
            val t = folded[i]
            if (!starts.all { t.contains(it) }) continue
            if (t.startsWith(lead)) first.add(all[i]) else rest.add(all[i])
        }
        val hits = first + rest
        return Triple(
            hits.filter { it.kind == Kind.LIVE },
            hits.filter { it.kind == Kind.MOVIE },
            hits.filter { it.kind == Kind.SERIES },
        )
    }
}

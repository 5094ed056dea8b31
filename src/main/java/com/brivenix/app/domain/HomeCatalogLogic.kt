/*
 * Computes home-screen figures from the item list: per-kind counts plus how many favorite and
 * history ids still exist, and a pool of up to six backdrop items ranked by history, preferred
 * kind and list order.
 */
package com.brivenix.app.domain

/** Small pure helpers for the home screen. */
object HomeCatalogLogic {
    data class Summary(
        val live: Int = 0,
        val movies: Int = 0,
        val series: Int = 0,
        val favorites: Int = 0,
        val history: Int = 0,
    ) {
        val counts: List<Int> get() = listOf(live, movies, series)
    }

    /** Zählt Einträge je Art sowie Favoriten- und History-Einträge, die es in [items] noch gibt. */
    fun summary(
        items: List<Item>,
        favorites: List<String>,
        history: List<String>,
    ): Summary {
        // Favorite and history ids share one lookup set; an id found in items then counts in each
        // list that contains it, once per occurrence.
        val favoriteIds = (favorites + history).toHashSet()
        val validFavoriteIds = HashSet<String>()
        var live = 0
        var movies = 0
        var series = 0
        for (item in items) {
            when (item.kind) {
                Kind.LIVE -> live++
                Kind.MOVIE -> movies++
                Kind.SERIES -> series++
            }
            if (item.id in favoriteIds) validFavoriteIds += item.id
        }
        return Summary(
            live = live,
            movies = movies,
            series = series,
            favorites = favorites.count { it in validFavoriteIds },
            history = history.count { it in validFavoriteIds },
        )
    }

    /**
     * Kleiner Hintergrundpool (höchstens 6): zuerst aktuelle History-Einträge,
     * dann Einträge der bevorzugten Art, dann übrige; ohne Live- und
     * Erwachseneninhalte.
     */
    fun backdrops(
        items: List<Item>,
        preferred: Kind,
        history: List<String>,
    ): List<Item> {
        val recentIds = history.take(8).toSet()
        val recentItems = HashMap<String, Item>()
        val preferredItems = ArrayList<Item>(6)
        val fallback = ArrayList<Item>(6)
        for (item in items) {
            if (item.kind == Kind.LIVE) continue
            val isRecent = item.id in recentIds
            // Once both capped lists hold six items, only recent ids can still add anything, so
            // other items are skipped before the adult check.
            if (!isRecent && preferredItems.size >= 6 && fallback.size >= 6) continue
            if (ParentalLogic.isAdult(item.group, item.title)) continue
            if (isRecent) recentItems.putIfAbsent(item.id, item)
            if (item.kind == preferred && preferredItems.size < 6) preferredItems += item
            if (fallback.size < 6) fallback += item
            // Stops early when every distinct recent id has been found; fewer than eight distinct
            // ids in history make the set smaller.
            if (recentItems.size == recentIds.size && preferredItems.size >= 6 && fallback.size >= 6) break
        }
        // History order decides among recent items, and distinctBy drops items already placed by
        // an earlier group before taking six.
        return (history.take(8).mapNotNull { recentItems[it] } + preferredItems + fallback)
            .distinctBy { it.id }
            .take(6)
    }
}

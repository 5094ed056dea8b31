/*
 * Remembers one series id with a season and episode, and hands them back once to a matching take
 * call.
 */
package com.brivenix.app.ui.common

/**
 * Where a user was in a series' episode list (season + episode number), so
 * returning to that series can go back to the same episode. In-memory only;
 * [take] hands the position out once.
 */
object DetailReturn {
    private var id: String? = null
    private var season: Int = 0
    private var ep: Int = 0

    fun set(itemId: String, s: Int, e: Int) {
        // When both values are zero or below, the call is ignored and any earlier stored position
        // is kept.
        if (s <= 0 && e <= 0) return
        id = itemId; season = s; ep = e
    }

    fun take(itemId: String): Pair<Int, Int>? {
        // A different id gets null and leaves the stored position in place for the right series.
        if (id != itemId) return null
        id = null
        return season to ep
    }
}

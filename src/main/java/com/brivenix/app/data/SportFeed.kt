/*
 * The shared live feed of sport games: the newest copy of every game by key, which match pages
 * read instead of the copy they were opened with, the state the sport view-model emits, and the
 * refresh wait per league (short while a game runs or is about to start, long otherwise).
 */
package com.brivenix.app.data

import androidx.compose.runtime.mutableStateMapOf

object SportFeed {
    /**
     * One emission of the feed: [games] of all leagues answered so far, [hydrated] of [total]
     * leagues have games, [firstFetch] is set when every league answered empty and the last request
     * failed.
     */
    data class State(
        val games: List<SportData.Game>,
        val hydrated: Int,
        val total: Int,
        val firstFetch: Boolean,
    )

    /** Newest copy of each game by Game.key. */
    val latest = mutableStateMapOf<String, SportData.Game>()

    fun put(games: List<SportData.Game>) {
        for (g in games) latest[g.key] = g
    }

    /**
     * Milliseconds until [league] is fetched again: 30 s while one of [games] is live, 60 s when
     * one starts within 30 minutes, else 10 minutes.
     */
    fun interval(league: SportData.League, games: List<SportData.Game>): Long {
        val now = System.currentTimeMillis() / 1000L
        return when {
            games.any { it.state == 1 } -> 30_000L
            games.any { it.state == 0 && it.start > 0 && it.start - now < 1800L } -> 60_000L
            else -> 600_000L
        }
    }
}

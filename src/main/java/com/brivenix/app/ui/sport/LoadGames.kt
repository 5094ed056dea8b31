/*
 * Runs one child coroutine per league, so if any league's load throws, coroutineScope cancels the
 * remaining loads and rethrows instead of returning partial results.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportLeagues
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Loads the day's games for every enabled league of kind 0, one request per league, in parallel.
internal suspend fun loadGames(ymd: String): List<List<SportData.Game>> = coroutineScope {
    // awaitAll returns the lists in the same order as the filtered leagues, one list per league.
    SportLeagues.enabled()
        .filter { it.kind == 0 }
        .map { league -> async { fetchLeagueGames(league, ymd) } }
        .awaitAll()
}

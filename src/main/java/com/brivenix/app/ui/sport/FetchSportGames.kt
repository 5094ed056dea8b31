/*
 * Fetches every enabled league of kind 0 concurrently for day ymd. The result lists follow the
 * league order.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportLeagues

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Loads the games of all enabled leagues of kind 0 for the given day in parallel. */
internal suspend fun CoroutineScope.fetchSportGames(ymd: String): List<List<SportData.Game>> {
    // If no league of kind 0 is enabled, the result is an empty list.
    val shown = SportLeagues.enabled().filter { it.kind == 0 }
    // awaitAll throws if any fetch fails.
    return shown.map { lg -> async { SportData.fetch(lg, ymd) } }.awaitAll()
}

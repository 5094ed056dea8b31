/*
 * Loads the current games of a league under the key made of its path plus "|now"; leagues of kind
 * 0 have no such slot.
 */
package com.brivenix.app.data

/**
 * Current games of one league; leagues of kind 0 have no current slot.
 */
internal suspend fun fetchCurrentLeague(league: SportData.League, maxAgeMs: Long): List<SportData.Game> {
    if (league.kind == 0) return emptyList()
    return SportData.load(league, league.path + "|now", null, maxAgeMs)
}

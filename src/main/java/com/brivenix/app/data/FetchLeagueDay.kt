/*
 * Loads one league's games for day `ymd`, using a cache key built from the league path and either
 * the date or "now".
 */
package com.brivenix.app.data

import com.brivenix.app.General

/**
 * Games of one league on day [ymd]: leagues of kind 0 are loaded for that
 * date, all others from their current slot, filtered to that day.
 */
internal suspend fun fetchLeagueDay(league: SportData.League, ymd: String, maxAgeMs: Long): List<SportData.Game> {
    val isDate = league.kind == 0
    // Leagues of kind 0 get one key per date; all other kinds share a single "now" key for every
    // day.
    val key = league.path + "|" + if (isDate) ymd else "now"
    val list = SportData.load(league, key, if (isDate) ymd else null, maxAgeMs)
    if (isDate) return list
    // Only the games that `SportData.onDay` places on `ymd` in the `General.zone()` zone are kept.
    return list.filter { SportData.onDay(it, ymd, General.zone()) }
}

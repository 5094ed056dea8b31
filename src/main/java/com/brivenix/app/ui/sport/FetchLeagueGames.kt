package com.brivenix.app.ui.sport

import com.brivenix.app.data.SportData

/** Loads the games of one league for the given day. */
internal suspend fun fetchLeagueGames(lg: SportData.League, ymd: String): List<SportData.Game> =
    SportData.fetch(lg, ymd)

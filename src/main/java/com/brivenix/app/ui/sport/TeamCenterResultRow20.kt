/*
 * Draws the game at an index as a ResultRow with its start time and both teams' short names and
 * logos. Its tap action is remembered against hub and game.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.brivenix.app.data.SportData

/**
 * If scoreLine returns exactly "vs", the score shown is empty. Any other value passes through
 * unchanged.
 */
@Suppress("FunctionName")
internal fun TeamCenterResultRow20(items: List<SportData.Game>, hub: HubCtx): @Composable LazyItemScope.(Int) -> Unit =
    {
        val g = items[it]
        ResultRow(
            date = g.start,
            home = g.home.short, homeLogo = g.home.logo,
            away = g.away.short, awayLogo = g.away.logo,
            score = scoreLine(g).takeIf { s -> s != "vs" } ?: "",
            onClick = remember(hub, g) { GameTapAction(hub, g) })
    }

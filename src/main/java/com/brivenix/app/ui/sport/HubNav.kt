/*
 * Page stack of the sports hub: the pages a hub screen can open (league, team, match, player,
 * watch) and the navigator that pushes and pops them. pop bumps restoreTick so HubFocusRestore
 * can give focus back to the element remembered in restore.
 */
package com.brivenix.app.ui.sport

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.brivenix.app.data.SportData

/** One page of the sports hub. */
sealed class HubPage {
    data class League(val league: SportData.League) : HubPage()
    data class Team(val league: SportData.League, val team: SportData.Team) : HubPage()
    data class Match(val game: SportData.Game) : HubPage()
    data class Player(val league: SportData.League, val id: String, val name: String) : HubPage()
    data class Watch(val game: SportData.Game) : HubPage()
}

/** Stack of open hub pages; the last entry is shown on top. */
class HubNav {
    val stack = mutableStateListOf<HubPage>()

    /** Focus target to restore after a page closes; set by the screen that opened it. */
    var restore: FocusRequester? = null

    /** Bumped on every pop; HubFocusRestore is keyed on it. */
    var restoreTick by mutableIntStateOf(0)
        private set

    fun open(page: HubPage) { stack.add(page) }

    /** Closes the top page; false when no page was open. */
    fun pop(): Boolean {
        if (stack.isEmpty()) return false
        stack.removeAt(stack.lastIndex)
        restoreTick++
        return true
    }
}

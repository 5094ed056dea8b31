/*
 * Builds a map from each game's "id|league" key to the channels whose guide slots match it. Now
 * slots come before soon slots, so a channel's first hit decides its place. If the game has a pin,
 * the pinned channel goes first when it is found among live and channels.
 */
package com.brivenix.app.ui.sport

import androidx.compose.runtime.MutableState

import com.brivenix.app.data.SportData
import com.brivenix.app.data.SportFix
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic

/** מתאים כל משחק למשבצות (עכשיו + בקרוב) בטווח 3 שעות או בשידור חי;
 *  הערוץ המקובע מקדים. מפתח = "id|league". */
internal fun sportMatch(
    allNow: List<SportLogic.Slot>,
    allSoon: List<SportLogic.Slot>,
    live: List<Item>,
    channels: List<Item>,
    gamesState: MutableState<List<SportData.Game>>,
    fixes: Map<String, String>,
): Map<String, List<Item>> {
    val an = allNow + allSoon
    val lv = live + channels
    return gamesState.value.associate { g ->
        val hitSlots = an.filter {
            // A slot counts when it starts within 10800 of the game start, for example 7200 apart,
            // or when it is live and the game state is 1.
            kotlin.math.abs(it.prog.start - g.start) <= 3 * 3600L ||
                (it.live && g.state == 1)
        }.filter {
            SportData.matches(g, "${it.prog.title} ${it.prog.desc}")
        }
        val chans = hitSlots.map { it.ch }.distinctBy { it.id }
        val pinId = fixes[SportFix.key(g)]
        // If the pinned id is not in live or channels, pin is null and the matched order stays
        // unchanged.
        val pin = if (pinId != null) lv.firstOrNull { it.id == pinId } else null
        val ordered = when {
            pin != null -> listOf(pin) + chans.filter { it.id != pin.id }
            else -> chans
        }
        ("${g.id}|${g.league}") to ordered
    }
}

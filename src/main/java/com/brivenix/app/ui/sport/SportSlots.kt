/*
 * Asks SportLogic for slots from now, in epoch seconds, over a 172800-second window, fetching each
 * channel's guide through Xmltv by its tvgId.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.data.Xmltv
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.SportLogic

/** משבצות ספורט ל-48 השעות הבאות; ה-EPG של כל ערוץ מוזרק ל-SportLogic. */
internal fun sportSlots(live: List<Item>): Pair<List<SportLogic.Slot>, List<SportLogic.Slot>> {
    fun xmltvFor(it: Item) = Xmltv.forChannel(it.tvgId)
    val now = System.currentTimeMillis() / 1000
    return SportLogic.slots(live, ::xmltvFor, now, 48 * 3600L, 600)
}

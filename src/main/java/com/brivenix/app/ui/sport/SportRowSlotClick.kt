/*
 * Click callback that hands its fixed slot to onClick, so one shared handler serves every card.
 */
package com.brivenix.app.ui.sport

import com.brivenix.app.domain.SportLogic

// Click handler for a single slot card in a sport row.
internal class SportRowSlotClick(
    private val onClick: (SportLogic.Slot) -> Unit,
    private val slot: SportLogic.Slot
) : () -> Unit {
    override fun invoke() = onClick(slot)
}

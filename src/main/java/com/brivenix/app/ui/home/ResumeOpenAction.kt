/*
 * A callable object that bundles one entry and its item, so a card's click handler can be
 * remembered.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.data.Entry
import com.brivenix.app.domain.Item

/** Tap on a resume card → hand the entry + its catalogue item to [onResume]. */
class ResumeOpenAction(
    private val onResume: (Entry, Item) -> Unit,
    private val e: Entry, private val item: Item,
) : () -> Unit {
    /**
     * It only forwards the pair and adds no logic of its own.
     */
    override fun invoke() = onResume(e, item)
}

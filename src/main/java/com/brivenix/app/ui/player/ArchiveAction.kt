/*
 * Adapts the channel-level onArchive callback so it takes only an EPG entry, with channel ch
 * fixed.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item

private class ArchiveAction(private val onArchive: (Item, EpgEntry) -> Unit, private val ch: Item) : (EpgEntry) -> Unit {
    override fun invoke(e: EpgEntry) {
        this.onArchive(this.ch, e)
    }
}

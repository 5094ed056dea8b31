/*
 * A callable action that drops a watch entry, keyed by its item id, and confirms with a short
 * translated toast, so a card can hold it as one remembered object.
 */
package com.brivenix.app.ui.home

import android.content.Context
import android.widget.Toast
import com.brivenix.app.data.Entry
import com.brivenix.app.data.WatchStore
import com.brivenix.app.i18n.Lang

/** Removes the entry from "Continue watching". */
class ResumeRemoveAction(
    private val ctx: Context,
    private val e: Entry,
) : () -> Unit {
    override fun invoke() {
        // The entry is matched by itemId, not by the whole Entry.
        WatchStore.remove(ctx, e.itemId)
        Toast.makeText(ctx, Lang.tr("Aus „Weiterschauen“ entfernt"),
            Toast.LENGTH_SHORT).show()
    }
}

/*
 * Draws one category row of a lazy list whose entries are ChList values and leaves the visuals to
 * PCatRow. Each row shows the list name and the number of channels ChannelListLogic.resolve finds
 * for it in byId. A row is marked selected when its key equals chanCat. Activating a row reports
 * its key to onChanCat, and the options action passes false to onShowCats.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.brivenix.app.domain.ChList
import com.brivenix.app.domain.ChannelListLogic
import com.brivenix.app.ui.common.AIcon

private class ChannelOverlayItemRow(
    private val items: List<Any>,
    private val byId: Map<String, ChList>,
    private val chanCat: String,
    private val catsFocus: FocusRequester,
    private val onChanCat: (String) -> Unit,
    private val onShowCats: (Boolean) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * The row body is skipped through skipToGroupEnd when the change flags show the scope and
     * index unchanged and the composer allows skipping.
     */
    override fun invoke(it: LazyItemScope, i: Int, composer: Composer, unchanged: Int) { var changed = unchanged
        if (changed and 0x6 == 0) {
            changed = changed or if (composer.changed(it)) 0x4 else 0x2
        }
        if (unchanged and 0x30 == 0x0) {
            changed = changed or if (composer.changed(i)) 0x20 else 0x10
        }
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, changed, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Every entry must be a ChList; any other type throws ClassCastException here.
            val l = items[i] as ChList
            composer.startReplaceGroup(1971219127)
            val key = ChannelListLogic.key(l)
            val name = l.name
            val count = ChannelListLogic.resolve(l, byId).size
            val sel = chanCat == key
            // Only the selected row attaches catsFocus, so a focus request on catsFocus lands on
            // the current category.
            val mod = if (sel) Modifier.focusRequester(catsFocus) else Modifier
            // The cached lambda is rebuilt only when onChanCat or this row's key changes;
            // otherwise the same instance is kept across recompositions.
            val onActivate = composer.cache(composer.changed(onChanCat) or composer.changed(key)) { {
                onChanCat(key)
            } }
            val onOptions = composer.cache(composer.changed(onShowCats)) { {
                onShowCats(false)
            } }
            PCatRow(
                name, count, sel, false, mod, null, onActivate, AIcon.Lists, true, onOptions, composer, 0x6c30c00, 0x0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

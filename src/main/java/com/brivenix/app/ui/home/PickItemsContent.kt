/*
 * Draws one PickRow per lazy row from that Item's title, group and logo. The row shows whether the
 * Item's id is in selSet. Clicking calls BoomerTiles.toggle with vod and the Item, then
 * playHaptic. The flag handling and the stored click follow the same pattern as the category
 * chips, keyed here on vod, ctx and the Item.
 */
package com.brivenix.app.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brivenix.app.domain.Item

class PickItemsContent(
    private val items: List<Item>,
    private val selSet: Set<String>,
    private val vod: Boolean,
    private val ctx: Context,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = p4
        // Bits 6 cover the scope and bits 0x30 the index; each gets its changed or unchanged mark
        // only when the caller left it unset.
        if ((p4 and 6) == 0) {
            dirty = (if (p3.changed(p1)) 4 else 2) or p4
        }
        if ((p4 and 0x30) == 0) {
            dirty = dirty or (if (p3.changed(p2)) 32 else 16)
        }
        // Skipping happens only when the masked flags are exactly 146. If the scope or index
        // changed, the row recomposes.
        if (p3.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
                                val it = items[p2]
            p3.startReplaceGroup(91878479)
            sourceInformation(p3, "CN(it)*718@39471L123,718@39417L177:Boomer.kt#s9zj")
            val title = it.title
            val group = it.group
            val logo = it.logo
            // This is recomputed on every run, so a new selSet reaches the row even when the click
            // is reused.
            val contains = it.id in selSet
            // remember(vod, ctx, it) { { переключение плитки } }
            sourceInformationMarkerStart(p3, -1936697154, "CC(remember):Boomer.kt#9igjgp")
            // ctx and the Item are compared by instance. An equal but different Item object still
            // forces a new lambda.
            val changed = p3.changed(vod) or p3.changedInstance(ctx) or p3.changedInstance(it)
            var onClick = p3.rememberedValue()
            if (changed || onClick === Composer.Empty) {
                onClick = {
                                    BoomerTiles.toggle(vod, it)
                                    playHaptic(ctx, android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                }
                p3.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val click = onClick as () -> Unit
            sourceInformationMarkerEnd(p3)
            PickRow(title, group, logo, contains, click, p3, 0)
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // A skipped row keeps its previous output and click.
        p3.skipToGroupEnd()
    }
}

/*
 * Draws one category chip per lazy row. The chip is marked selected when its string equals the
 * shared state, and clicking it writes that string into the state. Dirty flags decide whether the
 * row body runs or is skipped. The click lambda is stored in the composer and reused until the
 * string changes.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brivenix.app.ui.settings.ChoiceChip

class ChoiceItemsContent(
    private val items: List<String>,
    private val catDelegate: MutableState<String>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        sourceInformation(p3, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = p4
        // When bits 6 are unset, the scope is checked and marked 4 if changed, else 2; the index
        // uses 32 or 16 the same way.
        if ((p4 and 6) == 0) {
            dirty = (if (p3.changed(p1)) 4 else 2) or p4
        }
        if ((p4 and 0x30) == 0) {
            dirty = dirty or (if (p3.changed(p2)) 32 else 16)
        }
        // The body runs unless the masked flags equal 146, which needs both the 2 and 16 unchanged
        // marks. For example, dirty 20 (scope changed, index same) masks to 16, so the body runs.
        if (p3.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            val g = items[p2]
            p3.startReplaceGroup(-690295707)
            sourceInformation(p3, "CN(g)*711@38948L11,711@38924L35:Boomer.kt#s9zj")
            val selected = catDelegate.value == g
            // remember(g) { { выбор категории g } }
            sourceInformationMarkerStart(p3, 1640301126, "CC(remember):Boomer.kt#9igjgp")
            val changed = p3.changed(g)
            var onClick = p3.rememberedValue()
            // A new lambda is built only when the string differs or nothing is stored yet.
            if (changed || onClick === Composer.Empty) {
                onClick = { catDelegate.value = g }
                p3.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val click = onClick as () -> Unit
            sourceInformationMarkerEnd(p3)
            ChoiceChip(g, selected, null, null, null, false, click, p3, 0, 60)
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // When skipped, the row keeps what it drew before.
        p3.skipToGroupEnd()
    }
}

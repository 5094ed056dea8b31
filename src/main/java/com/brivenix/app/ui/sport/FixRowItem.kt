/*
 * Draws one row of the list of channels that can be pinned to a game. It reads the Item at the
 * index, shows its title through FixRow and passes a remembered click handler. The handler records
 * the item as g's channel through SportFix and sets fixGameState to null, and it is rebuilt
 * whenever ctx, g or item is a different instance than on the last composition.
 */
package com.brivenix.app.ui.sport

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.brivenix.app.data.SportData
import com.brivenix.app.domain.Item

/** תא ברשימת הערוצים לקיבוע ערוץ למשחק. */
class FixRowItem(
    private val items: List<Item>,
    private val ctx: Context,
    private val g: SportData.Game,
    private val fixGameState: MutableState<SportData.Game?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // If the caller has not set bits 0x6 or 0x30, the composer is asked whether scope and
        // index changed, and the answer is folded into dirty as 4 or 2 and 0x20 or 0x10.
        if ((changed and 0x6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Runs the body unless dirty masked by 0x93 is exactly 0x92; for example, changed 0 with
        // both inputs unchanged gives 0x12, so the row is drawn.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val item = items[index]
            composer.startReplaceGroup(2065758364)
            sourceInformation(
                composer,
                "CN(c)*207@11331L46,207@11305L72:SportTab.kt#uf0zo"
            )
            val title = item.title
            sourceInformationMarkerStart(composer, 620827501, "CC(remember):SportTab.kt#9igjgp")
            // Uses or rather than || so that changedInstance is called for all three values on
            // every pass, not only until the first one reports a change.
            val invalid = composer.changedInstance(ctx) or composer.changedInstance(g) or
                composer.changedInstance(item)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = FixGameAction(ctx, g, item, fixGameState)
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            onClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            FixRow(
                title,
                Modifier,
                onClick,
                composer,
                48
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

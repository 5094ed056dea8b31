/*
 * Draws one cell of the sport row. It reads the sport at the index, takes its label from
 * SportLogic and its game count from counts, and marks it selected when it equals sportState. It
 * then gives HubSportRow a remembered click handler that writes that sport into sportState. counts
 * is indexed by the sport value, not by position, so it must cover every sport id in items.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.brivenix.app.domain.SportLogic

/** תא בשורת הענפים: שם הענף, מספר המשחקים בו ובחירה בלחיצה. */
class HubRowItem(
    private val items: List<Int>,
    private val counts: IntArray,
    private val sportState: MutableIntState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // When the caller leaves bits 0x6 unset, the composer is asked whether scope changed,
        // adding 4 if it did and 2 if not; the 0x30 check does the same for index with 0x20 or
        // 0x10.
        if ((changed and 0x6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The body is skipped only when the masked bits equal 0x92; with changed 0 and nothing
        // changed, dirty is 0x12, so it still runs.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val sport = items[index]
            composer.startReplaceGroup(-288028882)
            sourceInformation(
                composer,
                "CN(c)*236@13487L13,236@13419L81:SportTab.kt#uf0zo"
            )
            val label = SportLogic.catName(sport)
            val count = counts[sport]
            val selected = sportState.intValue == sport
            sourceInformationMarkerStart(composer, -702025807, "CC(remember):SportTab.kt#9igjgp")
            val invalid = composer.changed(sport)
            var onClick = composer.rememberedValue()
            // The handler is rebuilt only when sport differs from the stored key or nothing is
            // stored yet, so clicks keep writing the right sport.
            if (invalid || onClick === Composer.Empty) {
                onClick = { sportState.intValue = sport }
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            onClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            HubSportRow(
                label,
                count,
                selected,
                Modifier,
                onClick,
                composer,
                3072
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

/*
 * Draws one game of a lazy list as a MatchRow. It reads the game at the given index from items. It
 * skips recomposition when neither the scope nor the index changed since the last pass. The click
 * action is a remembered MatchGameClick that opens the game's match page, and a new one is made
 * only when hub or the game instance changes.
 */
package com.brivenix.app.ui.sport

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brivenix.app.data.SportData

class MatchGameItem(
    private val items: List<SportData.Game>,
    private val hub: HubCtx,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty flags for the scope and index arguments
        var dirty = changed
        // Bits 0x6 record the scope's state: 4 means changed, 2 means unchanged. The composer is
        // asked only when the caller left them unset.
        if ((changed and 6) == 0) dirty = (if (composer.changed(scope)) 4 else 2) or changed
        // Bits 0x30 record the index's state: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // The row may be skipped only when the masked value is exactly 146, that is 2|16|128 with
        // bit 1 clear. Any changed argument breaks that match.
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        val g = items[index]
        composer.startReplaceGroup(-891948848)
        sourceInformation(composer, "CN(x)*140@7320L34,140@7301L53:SportMatch.kt#uf0zo")
        sourceInformationMarkerStart(composer, -1552792608, "CC(remember):SportMatch.kt#9igjgp")
        val invalid = composer.changedInstance(hub) or composer.changedInstance(g)
        var gameClick = composer.rememberedValue()
        // Composer.Empty means nothing is stored yet on first composition. Otherwise the stored
        // action is reused, so MatchRow receives the same instance.
        if (invalid || gameClick === Composer.Empty) {
            gameClick = MatchGameClick(hub, g)
            composer.updateRememberedValue(gameClick)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = gameClick as () -> Unit
        sourceInformationMarkerEnd(composer)
        // Second argument is static; the third one falls back to its default
        MatchRow(g, false, false, onClick, composer, 48, 4)
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}

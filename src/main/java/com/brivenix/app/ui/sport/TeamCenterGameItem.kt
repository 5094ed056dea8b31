/*
 * Draws one game of a lazy list as a ResultRow with the start time, each team's short name and
 * logo, and a score. It reads the game at the given index from items. It skips recomposition when
 * neither the scope nor the index changed. Otherwise it keeps a remembered click action that opens
 * that game's match page through hub.nav, and builds a new action only when hub or the game
 * instance changes.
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

class TeamCenterGameItem(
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
        // Bits 0x6 hold the scope's state. When the caller left them unset, the composer is asked:
        // 4 means the scope changed, 2 means it is the same.
        if ((changed and 6) == 0) dirty = (if (composer.changed(scope)) 4 else 2) or changed
        // Bits 0x30 do the same for the index: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // Skipping is possible only when the masked value is exactly 146 (2|16|128) and bit 1 is
        // clear. Example: an unchanged scope and index with 0x80 set give 146, so the row may be
        // skipped. A changed index adds 32 instead of 16, so the row runs.
        if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }
        val g = items[index]
        composer.startReplaceGroup(-1542642625)
        sourceInformation(composer, "CN(g)*406@23758L15,406@23639L134:SportLeague.kt#uf0zo")
        val start = g.start
        val homeShort = g.home.short
        val homeLogo = g.home.logo
        val awayShort = g.away.short
        val awayLogo = g.away.logo
        // When scoreLine returns "vs", an empty score is passed instead, so the row shows no score
        // text.
        val score = scoreLine(g).takeIf { it != "vs" } ?: ""
        sourceInformationMarkerStart(composer, 1474261677, "CC(remember):SportLeague.kt#9igjgp")
        val invalid = composer.changedInstance(hub) or composer.changedInstance(g)
        var gameClick = composer.rememberedValue()
        // Composer.Empty marks the first composition of this slot. Rebuilding only on a changed
        // hub or game keeps the same lambda instance between recompositions.
        if (invalid || gameClick === Composer.Empty) {
            gameClick = { hub.nav.open(HubPage.Match(g)) }
            composer.updateRememberedValue(gameClick)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = gameClick as () -> Unit
        sourceInformationMarkerEnd(composer)
        ResultRow(start, homeShort, homeLogo, awayShort, awayLogo, score, onClick, composer, 0, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}

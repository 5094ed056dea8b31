/*
 * Draws one cell of the browse grid by looking up the item by index, building a focus modifier and
 * picking a poster, landscape or row-poster card. The focus listener and click handler are stored
 * in the composer's slots and rebuilt only when their inputs change, so each recomposition reuses
 * the same instances. The branch choice mirrors BrowseGridItemType, so cells sharing a content
 * type always build the same card. The cell whose index equals restoreIdx also carries the shared
 * restoreFocus requester.
 */
package com.brivenix.app.ui.browse

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.PosterCard
import com.brivenix.app.ui.home.LandscapeCard
import com.brivenix.app.ui.home.RowPosterCard

// grid item content: card chosen by kind and layout; focus index tracked; restore-focus target attached.
class BrowseGridItemContent(
    private val items: List<Item>,
    private val state: BrowseState,
    private val restoreFocus: FocusRequester,
    private val onOpen: (Item) -> Unit,
    private val cardW: Float,
    private val land: Boolean,
    private val ncols: Int,
    private val restoreIdx: MutableIntState,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyGridItemScope, idx: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)576@25926L26:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // When the caller left the scope bits (mask 6) at zero, composer.changed decides, storing
        // 4 for changed or 2 for same.
        if (changed and 6 == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        // Same scheme for idx in mask 48: 32 means changed, 16 means same.
        if (changed and 48 == 0) dirty = dirty or (if (composer.changed(idx)) 32 else 16)
        // The body runs unless the masked flags equal 146, meaning scope and idx both arrived
        // unchanged; then skipToGroupEnd keeps the earlier output.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) traceEventStart(-1942245546, dirty, -1, "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:576)")
            // idx must index items, so items must be the list the grid was sized from.
            val item = items[idx]
            // Each startReplaceGroup needs its matching endReplaceGroup; the per-branch inner
            // groups keep one card kind's remembered slots from being read by another.
            composer.startReplaceGroup(-287098858)
            sourceInformation(composer, "CN(idx,item)*429@23527L46:BrowseScreen.kt#i69yyi")
            sourceInformationMarkerStart(composer, -1533280426, "CC(remember):BrowseScreen.kt#9igjgp")
            // idx counts as changed when its bits are 32, or when they are 0 and
            // composer.changed(idx) says so: 0 xor 48 is 48, above 32, while 16 and 32 give 32 and
            // 16.
            val focusChanged = composer.changedInstance(state) or ((dirty and 112 xor 48 > 32 && composer.changed(idx)) || dirty and 48 == 32)
            var onFocus = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet; otherwise the stored setter is reused,
            // so onFocusChanged receives the same instance.
            if (focusChanged || onFocus === Composer.Empty) {
                onFocus = FocusIndexSetter(state, idx)
                composer.updateRememberedValue(onFocus)
            }
            val focusHandler = onFocus as (FocusState) -> Unit
            sourceInformationMarkerEnd(composer)
            // Reading restoreIdx.intValue here recomposes the cell when the restore target moves;
            // only the matching cell gets the requester, so requesting focus lands on one item.
            val itemModifier = Modifier.onFocusChanged(focusHandler)
                .then(if (idx == restoreIdx.intValue) Modifier.focusRequester(restoreFocus) else Modifier)
            // LIVE items take the poster card even in landscape layout, matching content type 0.
            if (item.kind == Kind.LIVE) {
                composer.startReplaceGroup(-1533272235)
                sourceInformation(composer, "432@23798L16,432@23781L109")
                sourceInformationMarkerStart(composer, -1533271784, "CC(remember):BrowseScreen.kt#9igjgp")
                // The handler is rebuilt when onOpen or the item instance changes; the other
                // branches follow the same pattern.
                val clickChanged = composer.changed(onOpen) or composer.changedInstance(item)
                var onClick = composer.rememberedValue()
                if (clickChanged || onClick === Composer.Empty) {
                    onClick = LivePosterOpenAction(onOpen, item)
                    composer.updateRememberedValue(onClick)
                }
                val click = onClick as () -> Unit
                sourceInformationMarkerEnd(composer)
                // Image height is one and a half card widths less 42dp, so a cardW of 140 gives
                // 210 - 42 = 168dp.
                PosterCard(item, click, Modifier.width(cardW.dp).then(itemModifier), null, null, (cardW * 1.5f).dp - 42.dp, null, 0, composer, 0, 216)
                composer.endReplaceGroup()
            } else if (land) {
                composer.startReplaceGroup(-1533267475)
                sourceInformation(composer, "433@23984L16,433@23931L69")
                val cardModifier = Modifier.width(cardW.dp).then(itemModifier)
                sourceInformationMarkerStart(composer, -1533265832, "CC(remember):BrowseScreen.kt#9igjgp")
                val clickChanged = composer.changed(onOpen) or composer.changedInstance(item)
                var onClick = composer.rememberedValue()
                if (clickChanged || onClick === Composer.Empty) {
                    onClick = LandscapeOpenAction(onOpen, item)
                    composer.updateRememberedValue(onClick)
                }
                val click = onClick as () -> Unit
                sourceInformationMarkerEnd(composer)
                LandscapeCard(item, cardModifier, null, click, composer, 0, 4)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1533263926)
                sourceInformation(composer, "434@24123L16,434@24041L98")
                val width = cardW.dp
                // items in the right half of a row get side 2, the rest side 1
                val side = if (idx % ncols >= ncols / 2) 2 else 1
                sourceInformationMarkerStart(composer, -1533261384, "CC(remember):BrowseScreen.kt#9igjgp")
                val clickChanged = composer.changed(onOpen) or composer.changedInstance(item)
                var onClick = composer.rememberedValue()
                if (clickChanged || onClick === Composer.Empty) {
                    onClick = RowPosterOpenAction(onOpen, item)
                    composer.updateRememberedValue(onClick)
                }
                val click = onClick as () -> Unit
                sourceInformationMarkerEnd(composer)
                // With ncols 5, 5 / 2 is 2, so columns 2, 3 and 4 get side 2; with ncols 6,
                // columns 3 to 5 do.
                RowPosterCard(item, width, itemModifier, side, 0.0f, false, click, composer, 0, 48)
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}

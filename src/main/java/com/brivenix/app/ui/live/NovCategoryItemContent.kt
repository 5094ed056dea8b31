/*
 * Renders one category row of a lazy list by taking the category at the given index and handing it
 * to NovCategoryRow, together with a selected flag, a focus modifier and a click handler. The row
 * counts as selected only while the collection state is 0 and the category state equals this
 * category. The click handler is stored in composition memory. When invoked, it writes the
 * category into both the selected and the focused category states and resets both collection
 * states to 0, so the clicked row becomes the selected one on the next composition.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

class NovCategoryItemContent(
    private val items: List<String>,
    private val collectionState: MutableIntState,
    private val categoryState: MutableState<String>,
    private val categoryFocus: FocusRequester,
    private val focusedCategoryState: MutableState<String?>,
    private val focusedCollectionState: MutableIntState
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ): Unit {
        var dirty = changed
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Record whether the item scope and the index changed since the last composition
        if ((changed and 0x6) == 0) dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        if ((changed and 0x30) == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // The body runs unless the composer reports that it may skip and neither the scope nor the
        // index changed; in that case skipToGroupEnd keeps the row produced last time and nothing
        // inside is evaluated again.
        if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 1)) {
            if (isTraceInProgress())
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            // items[index] throws for an index outside the list, so the index must stay below
            // items.size.
            val category = this.items[index]
            composer.startReplaceGroup(-820454698)
            sourceInformation(
                composer,
                "CN(group)*399@22670L25,399@22608L87:NovLiveScreen.kt#upp8"
            )
            // Example: with collectionState 0 and categoryState "News", only the row whose
            // category is "News" is selected; any nonzero collection value leaves every category
            // row unselected.
            val selected =
                collectionState.intValue == 0 && categoryState.value == category
            val categoryModifier = categoryFocusModifier(
                categoryFocus,
                focusedCategoryState,
                focusedCollectionState,
                category
            )
            sourceInformationMarkerStart(composer, 1774653687, "CC(remember):NovLiveScreen.kt#9igjgp")
            val categoryChanged = composer.changed(category)
            var remembered = composer.rememberedValue()
            // The handler is keyed on the category string. It is built on first composition or
            // when this item shows a different category; otherwise the stored lambda is reused, so
            // NovCategoryRow receives the same instance.
            if (categoryChanged || remembered === Composer.Empty) {
                remembered = {
                    categoryState.value = category
                    collectionState.intValue = 0
                    focusedCategoryState.value = category
                    focusedCollectionState.intValue = 0
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val click = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            NovCategoryRow(
                category,
                selected,
                categoryModifier,
                click,
                composer,
                0,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}

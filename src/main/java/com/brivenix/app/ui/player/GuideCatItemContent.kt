/*
 * Draws one guide category row per lazy-list index, marks the row whose index equals the shared
 * catIdx as selected, and attaches catReq only to that row.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class GuideCatItemContent(
    private val items: List<GuideCat>,
    private val catReq: FocusRequester,
    private val onClose: () -> Unit,
    private val focus: FocusRequester,
    private val catIdx: MutableIntState,
    private val inCats: MutableState<Boolean>,
    private val inBlock: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        val isSelected = index == catIdx.intValue
        // The callbacks are remembered per index and per scope and focus, so recomposition reuses
        // them.
        GuideCatRow(
            cat = cat,
            isSelected = isSelected,
            reqModifier = if (isSelected) Modifier.focusRequester(catReq) else Modifier,
            onSelect = remember(index) { GuideCatSelect(index, inCats, inBlock, catIdx) },
            onClose = onClose,
            onFocus = remember(scope, focus) { GuideCatFocus(scope, focus) },
        )
    }
}

/*
 * Draws one row of a choice list as a panel row. The row is marked selected when its index equals
 * selected, and a click calls onPick with that index.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class ChoiceItemContent(
    private val items: List<String>,
    private val selected: Int,
    private val focus: FocusRequester,
    private val onPick: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        run {
            val row = items[index]
            // Only one row attaches the requester: the selected row, or row 0 when selected is
            // negative.
            PPanelRow(
                label = row,
                selected = index == selected,
                // With nothing selected, the first row takes the focus.
                modifier = (if (index == selected.coerceAtLeast(0)) Modifier.focusRequester(focus) else Modifier),
                onClick = { onPick(index) },
            )
        }
    }
}

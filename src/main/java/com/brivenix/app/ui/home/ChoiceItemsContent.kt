/*
 * Draws one category chip per lazy row. The chip is marked selected when its string equals the
 * shared state, and clicking it writes that string into the state. The click lambda is remembered
 * and reused until the string changes.
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivenix.app.ui.settings.ChoiceChip

@Composable
fun ChoiceItemsContent(
    items: List<String>,
    catDelegate: MutableState<String>,
    index: Int,
) {
    val g = items[index]
    val selected = catDelegate.value == g
    // remember(g) { { выбор категории g } }
    val click = remember(g) { { catDelegate.value = g } }
    ChoiceChip(g, selected, click)
}

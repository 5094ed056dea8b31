/*
 * Renders one category as a compact button labeled with the string at the given index. A click
 * first reports that category with 0 as the second argument, then sets categories to false.
 */
package com.brivenix.app.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brivenix.app.ui.common.PillButton

internal class CategoryItemContent(
    private val items: List<String>,
    private val onCategory: (String, Int) -> Unit,
    private val categories: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        PillButton(
            text = group,
            compact = true,
            onClick = {
                onCategory(group, 0)
                categories.value = false
            },
        )
    }
}

/*
 * Holds one reusable lazy-list row that shows a light-gray, 16 sp "No results" label for the
 * mobile search list.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text

/**
 * As an object field, the lambda is built once on first access and shared by every list that shows
 * it.
 */
internal object MobileSearchItems {
    /** List item shown when a mobile search has no results. */
    val noResultsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "No results",
            color = Color.LightGray,
            fontSize = 16.sp,
            verbatim = true
        )
    }
}

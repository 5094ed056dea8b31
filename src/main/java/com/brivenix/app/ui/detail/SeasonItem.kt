/*
 * Draws one season pill in a lazy list. The entry at the index is cast to Number and converted to
 * Int, and a non-Number entry throws. The pill shows as selected when that Int equals season's
 * value, and its click handler is a SeasonSelectAction built for that season.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

import com.brivenix.app.ui.common.PillButton

private class SeasonItem(private val items: List<Any?>, private val season: MutableIntState) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val s = (items[index] as Number).toInt()
        PillButton(
            text = "Season $s",
            selected = s == season.intValue,
            enabled = true,
            onClick = remember(season, s) { SeasonSelectAction(s, season) },
        )
    }
}

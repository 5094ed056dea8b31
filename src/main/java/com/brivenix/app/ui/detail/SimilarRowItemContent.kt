/*
 * Draws each similar item in a lazy row as a PosterCard 150dp wide, which calls onOpen with that
 * item when clicked.
 */
package com.brivenix.app.ui.detail

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.PosterCard

internal class SimilarRowItemContent(
    private val items: List<Item>,
    private val onOpen: (Item) -> Unit,
    private val restoreReq: FocusRequester?,
    private val restoreId: String?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The focus modifier is appended after the fixed width. It applies only when restoreReq is
        // present and the item's id equals restoreId. Otherwise an empty Modifier is added, so the
        // layout is the same either way.
        PosterCard(
            item = item,
            onClick = { onOpen(item) },
            modifier = Modifier
                .width(150.dp)
                .then(
                    if (restoreReq != null && item.id == restoreId) Modifier.focusRequester(restoreReq)
                    else Modifier
                ),
        )
    }
}

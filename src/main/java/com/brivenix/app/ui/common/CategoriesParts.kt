/*
 * Small pieces of the category screen: the plain focusable card its "auto-genres off" notice sits
 * on, and the receiver form of focusPreview that FocusPreviewAction calls.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import com.brivenix.app.data.dpx
import kotlinx.coroutines.CoroutineScope

/** Rounded surface card; the border lights up in accent2 while it is focused or [selected]. */
@Composable
fun DefaultCard(
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(16.dpx()),
    content: @Composable () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusS)
    Box(
        modifier
            .clip(shape)
            .background(if (focused) DS.overlay4 else surf2)
            .border(DS.border, if (focused || selected) accent2 else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(contentPadding),
    ) { content() }
}

/** [focusPreview] with the scope as receiver. */
internal fun CoroutineScope.focusPreview(previewState: LazyGridState, firstPreview: FocusRequester) =
    focusPreview(this, previewState, firstPreview)

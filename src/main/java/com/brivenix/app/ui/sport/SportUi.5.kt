/*
 * Two clickable containers whose look follows keyboard or remote focus: a full-width row and a
 * card-style column. Each keeps its own focused flag, set by onFocusChanged, and that flag
 * switches the background and border colour; the card also animates its scale and adds a glow.
 * Both register with trackFocus, using the caller's FocusRequester when one is given, and route
 * click and optional long click through combinedClickable.
 */
package com.brivenix.app.ui.sport

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.rowFocus
import com.brivenix.app.ui.common.trackFocus

// Focus-aware row; focus tracking uses the given requester when present.
@Composable
fun FRow(onClick: () -> Unit = {}, modifier: Modifier = Modifier,
         onLong: (() -> Unit)? = null, req: FocusRequester? = null, content: @Composable RowScope.() -> Unit) {
    // Remembered per instance and starting false; it only changes the visuals, never the click
    // handling.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(DS.radiusS)
    // Clip comes before background so the highlight fill follows the rounded corners.
    // onFocusChanged sits ahead of combinedClickable so it sees that element's focus. Padding is
    // applied last, so the content is inset while the whole highlighted area stays clickable.
    Row(modifier.fillMaxWidth().clip(shape).background(if (focused) rowFocus else Color.Transparent)
        .border(DS.border, if (focused) accent2 else Color.Transparent, shape)
        .onFocusChanged { focused = it.isFocused }
        .then(if (req != null) Modifier.trackFocus(req) else Modifier.trackFocus())
        .combinedClickable(onClick = onClick, onLongClick = onLong)
        .padding(horizontal = 12.dpx(), vertical = 8.dpx()),
        horizontalArrangement = Arrangement.spacedBy(12.dpx()), verticalAlignment = Alignment.CenterVertically, content = content)
}

@Composable
fun HubCardBox(modifier: Modifier = Modifier, onLong: (() -> Unit)? = null, req: FocusRequester? = null,
               onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // The target is focusScale(1.05f) while focused and 1 otherwise, so losing focus animates the
    // card back to its normal size.
    val scale by animateFloatAsState(if (focused) focusScale(1.05f) else 1f, label = "hubcard")
    val shape = RoundedCornerShape(DS.radiusM)
    // graphicsLayer scales only at draw time, so a focused card grows without moving its
    // neighbours. focusGlow comes before clip and is not cut by the rounded shape. The border
    // widens from 1 dp to DS.focusBorder on focus.
    Column(modifier.graphicsLayer { scaleX = scale; scaleY = scale }.focusGlow(focused, shape)
        .clip(shape).background(if (focused) Tok.cardFocus else Tok.card)
        .border(if (focused) DS.focusBorder else 1.dp, if (focused) accent2 else Tok.line, shape)
        .onFocusChanged { focused = it.isFocused }
        .then(if (req != null) Modifier.trackFocus(req) else Modifier.trackFocus())
        .combinedClickable(onClick = onClick, onLongClick = onLong)
        .padding(14.dpx()), verticalArrangement = Arrangement.spacedBy(8.dpx()),
        horizontalAlignment = Alignment.Start, content = content)
}

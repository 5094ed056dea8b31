/*
 * One entry of the season row: "Staffel n" with the number of episodes the playlist holds for it.
 * The selected season carries an accent border; gaining focus calls onFocus, which selects the
 * season (SeasonFocusAction), and OK does the same.
 */
package com.brivenix.app.ui.detail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.focusScale
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted

/** Season pill with episode count; [s] 0 stands for episodes without a season ("Extras"). */
@Composable
internal fun SeasonEntry(
    s: Int,
    count: Int,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onFocus: () -> Unit,
) {
    var f by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(if (f) focusScale(1.05f) else 1f, label = "season")
    val shape = RoundedCornerShape(DS.radiusS)
    Column(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .background(if (f) DS.focusFill else if (isSelected) accent2.copy(alpha = 0.22f) else Color(0x26FFFFFF), shape)
            .border(if (isSelected) 2.dp else 1.dp, if (f) DS.focusFill else if (isSelected) accent2 else Color(0x33FFFFFF), shape)
            .onFocusChanged { f = it.isFocused; if (it.isFocused) onFocus() }
            .clickable(onClick = onFocus)
            .padding(horizontal = 18.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            if (s > 0) Lang.tr("Staffel") + " $s" else Lang.tr("Extras"), raw = true,
            color = if (f) DS.focusInk else Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1,
        )
        Text("$count " + Lang.tr("Folgen"), raw = true, color = if (f) DS.focusInk else muted, fontSize = 12.sp, maxLines = 1)
    }
}

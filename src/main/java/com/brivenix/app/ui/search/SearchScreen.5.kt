/*
 * Draws a clickable tile labelled "Alle anzeigen" with a right arrow. The live flag picks one of
 * two layouts: a fixed-height box or a 2:3 poster. A remembered focus flag, set by onFocusChanged,
 * drives an animated scale and switches the border colour from surf2 to accent2. Single-space
 * texts under each layout reserve the height of a one-line title and subtitle.
 */
package com.brivenix.app.ui.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.focusScale
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.IconLabel
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.surf
import com.brivenix.app.ui.common.surf2

/**
 * The live flag picks the layout and w fixes the width. onClick runs when the tile is clicked or
 * activated while focused.
 */
@Composable
private fun SearchAllTile(
    live: Boolean,
    w: Dp,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Eases between 1 and focusScale(1.08f) whenever focused changes. The label only names the
    // animation for tooling.
    val s by animateFloatAsState(if (focused) focusScale(1.08f) else 1f, label = "searchalltile")

    if (live) {
        // Live-Kachel: feste Hoehe von 110 dp, Fokus-Rahmen auf der ganzen Kachel.
        val shape = RoundedCornerShape(DS.radiusM)
        // The modifier order matters. graphicsLayer comes first, so the glow, fill and border all
        // scale together. clip comes before background, so the fill keeps the rounded corners.
        // onFocusChanged sits before clickable, so it sees the focus that clickable takes.
        Column(
            Modifier.width(w)
                .graphicsLayer { scaleX = s; scaleY = s }
                .focusGlow(focused, shape)
                .clip(shape)
                .background(surf)
                .border(DS.focusBorder, if (focused) accent2 else surf2, shape)
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onClick),
        ) {
            Box(
                Modifier.fillMaxWidth().height(110.dp),
                contentAlignment = Alignment.Center,
            ) {
                IconLabel(null, "Alle anzeigen", color = Color.White, size = 17.sp, weight = FontWeight.Bold, icon = AIcon.Right)
            }
            // Leere Info-Zeile: [Titel 15sp · 1 Zeile] + [Untertitel 13sp].
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(" ", fontSize = 15.sp, maxLines = 1)
                Text(" ", fontSize = 13.sp, maxLines = 1)
            }
        }
    } else {
        // Plakat-Kachel im Seitenverhaeltnis 2:3; der Fokus-Rahmen sitzt nur auf dem Plakat.
        val shape = RoundedCornerShape(DS.radiusM)
        // Here the scale and focus tracking cover the whole column, but the glow and border sit
        // only on the poster Box below.
        Column(
            Modifier
                .width(w)
                .graphicsLayer { scaleX = s; scaleY = s }
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onClick),
        ) {
            // The height follows the width; for example, w = 120 dp gives a 180 dp poster.
            Box(
                Modifier.fillMaxWidth().aspectRatio(2f / 3f)
                    .focusGlow(focused, shape)
                    .clip(shape)
                    .background(surf)
                    .border(DS.focusBorder, if (focused) accent2 else surf2, shape),
                contentAlignment = Alignment.Center,
            ) {
                IconLabel(null, "Alle anzeigen", color = Color.White, size = 18.sp, weight = FontWeight.Bold, icon = AIcon.Right)
            }
            // Each line holds one space, so its line height still counts toward the tile height.
            Text(" ", modifier = Modifier.padding(top = 8.dp), fontSize = 15.sp, maxLines = 1)
            Text(" ", fontSize = 13.sp, maxLines = 1)
        }
    }
}

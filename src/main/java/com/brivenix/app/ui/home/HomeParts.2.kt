/*
 * Renders a horizontal row of rating badges for a Meta item, with every size taken from one sp
 * value so the caller scales the whole row through a single number. IMDb and Rotten Tomatoes
 * scores appear side by side whenever present, and the generic rating is drawn only when both are
 * absent.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.brivenix.app.data.Meta
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.accent1

/**
 * sp is the base text size, and every gap, padding and icon size is a fraction of it: sp = 20
 * gives a 12 gap between badges, 10 by 2.4 badge padding, 18 badge text and 22 icons.
 */
@Composable
fun ScoreRow(m: Meta, sp: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy((0.6f * sp).dpx()), verticalAlignment = Alignment.CenterVertically) {
        // IMDb score badge.
        m.imdbRating?.let {
            Text("IMDb $it",
                modifier = Modifier.clip(RoundedCornerShape(5.dpx()))
                    .background(Color(0xFFF5C518))
                    .padding(horizontal = (0.5f * sp).dpx(), vertical = (0.12f * sp).dpx()),
                color = Color.Black, fontSize = (0.9f * sp).spx(), fontWeight = FontWeight.ExtraBold,
                maxLines = 1, noTranslate = true)
        }
        // Rotten Tomatoes score: the tomato icon next to the number.
        m.rtRating?.let {
            Row(horizontalArrangement = Arrangement.spacedBy((sp * 0.3f).dpx()), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AIcon.Tomato, tint = Color(0xFFFA320A), size = (sp * 1.1f).dpx())
                Text(it, color = Color.White, fontSize = sp.spx(), fontWeight = FontWeight.Bold,
                    maxLines = 1, noTranslate = true)
            }
        }
        // Fallback: the generic rating, only shown without IMDb/RT values.
        if (m.imdbRating == null && m.rtRating == null) {
            // When all three ratings are null nothing is drawn, leaving an empty row.
            m.rating?.let { r ->
                Row(horizontalArrangement = Arrangement.spacedBy((sp * 0.3f).dpx()), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(AIcon.Star, tint = accent1, size = (sp * 1.1f).dpx())
                    // Shows one decimal place, so 8.46 becomes 8.5 and 7 becomes 7.0, and the
                    // decimal separator follows the default locale.
                    Text("%.1f".format(r), color = accent1, fontSize = sp.spx(), fontWeight = FontWeight.SemiBold,
                        noTranslate = true)
                }
            }
        }
    }
}

/*
 * Renders a preview panel for an item: a one-line title, a row with score, year, episode count or
 * runtime and a quality badge, then up to three genres and an overview cut to three lines.
 * PreviewInfo takes metadata from rememberFullMeta and uses the passed meta whenever that call
 * returns null. PreviewQualityBadge draws the outlined quality label and is public, so it can be
 * used apart from the panel.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.Meta
import com.brivenix.app.data.QualityStore
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.Tok

@Composable
private fun PreviewInfo(item: Item, meta: Meta, load: Boolean, modifier: Modifier) {
    val m = rememberFullMeta(item, meta, load) ?: meta
    Column(modifier, verticalArrangement = Arrangement.spacedBy(dpx(8))) {
        Text(item.title, color = Color.White, fontSize = spx(28), fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis, raw = true)
        Row(horizontalArrangement = Arrangement.spacedBy(dpx(14)), verticalAlignment = Alignment.CenterVertically) {
            ScoreRow(m, 18)
            // The year from the metadata wins; the item's own numeric year is only the fallback,
            // and the text is skipped when both are null.
            val yr = m.year ?: item.year?.toString()
            if (yr != null) Text(yr, color = Tok.textMid, fontSize = spx(19), fontWeight = FontWeight.Medium, raw = true)
            // Series show an episode or season count instead of runtime; films show runtime only
            // when positive, e.g. 135 gives "2h 15min", 60 gives "1h 0min" and 45 gives "45 min".
            if (item.kind == Kind.SERIES) Text(seriesCountText(item), color = Tok.textMid, fontSize = spx(19), maxLines = 1)
            else m.runtime?.takeIf { it > 0 }?.let { r -> Text(if (r >= 60) "${r / 60}h ${r % 60}min" else "$r min", color = Tok.textMid, fontSize = spx(19), raw = true) }
            // A quality on the item wins over the stored one, and no badge appears when both are
            // null.
            val quality = item.quality ?: QualityStore.get(item.id)
            quality?.let { PreviewQualityBadge(it) }
        }
        m.genres.take(3).takeIf { it.isNotEmpty() }?.let { g ->
            Text(g.joinToString(" · "), color = Tok.textLow, fontSize = spx(17), maxLines = 1, raw = true)
        }
        m.overview?.let { Text(it, color = Tok.textMid, fontSize = spx(18), lineHeight = spx(25), maxLines = 3, overflow = TextOverflow.Ellipsis, raw = true) }
    }
}

@Composable
fun PreviewQualityBadge(q: String) {
    // Upper-casing first makes the checks case-insensitive, so "uhd" also becomes 4K, and "1080p"
    // shows as "1080P".
    val up = q.uppercase()
    // 2160p / UHD sources are shown as "4K"; other labels are cut to six characters
    val label = if (up.contains("2160") || up.contains("UHD")) "4K" else up
    Text(label.take(6), color = Color.White, fontSize = spx(16), fontWeight = FontWeight.Bold,
        modifier = Modifier.border(1.dp, Color(0x99FFFFFF), RoundedCornerShape(dpx(4))).padding(horizontal = dpx(6), vertical = dpx(1)), raw = true)
}

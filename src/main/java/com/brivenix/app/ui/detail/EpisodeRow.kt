/*
 * One episode of the detail screen's list: still image (TMDb) with the progress bar, "S1 E2" and
 * the episode name, air date, runtime, ratings and the source the episode plays from, and the
 * episode overview. OK plays it; a long press or the menu key toggles "seen". The key handler of
 * the list comes in through the modifier.
 */
package com.brivenix.app.ui.detail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.data.EpMeta
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Episode
import com.brivenix.app.domain.ResumeLogic
import com.brivenix.app.domain.Variant
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent2
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.surf2

/**
 * Episode row. [pos] is the saved progress: done shows a check, a started episode a bar of
 * position/duration.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun EpisodeRow(
    ep: Episode,
    meta: EpMeta?,
    variant: Variant,
    pos: ResumeLogic.EpPos?,
    modifier: Modifier,
    onFocused: () -> Unit,
    onToggleSeen: () -> Unit,
    onPlay: () -> Unit,
) {
    // Tracks whether this row holds focus. onFocusChanged below sets it, and it switches the
    // scale, background and border together.
    var f by remember { mutableStateOf(false) }
    // The row grows to focusScale(1.02f) while focused. Because the scale is applied in
    // graphicsLayer, it does not change the measured size, so neighbouring rows keep their
    // positions.
    val s by animateFloatAsState(if (f) focusScale(1.02f) else 1f, label = "eprow")
    val shape = RoundedCornerShape(DS.radiusS)
    // A missing pos counts as not done, the same as pos with done set to false.
    val done = pos?.done == true
    // The background and border share one rounded shape, so the focus fill and ring follow the
    // same corners. The Menu handler consumes only Menu key-up events; every other key returns
    // false and is not consumed here.
    Row(
        modifier
            .fillMaxWidth()
            .graphicsLayer { scaleX = s; scaleY = s }
            .background(if (f) Color(0x33FFFFFF) else Color(0xFF191B20), shape)
            .border(if (f) DS.focusBorder else 0.dp, if (f) accent2 else Color.Transparent, shape)
            .onFocusChanged { f = it.isFocused; if (it.isFocused) onFocused() }
            .onKeyEvent { e ->
                // Menu toggles "seen" on remotes that have no long press.
                if (e.type == KeyEventType.KeyUp && e.key == Key.Menu) { onToggleSeen(); true } else false
            }
            .combinedClickable(onClick = onPlay, onLongClick = onToggleSeen)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail is 176 by 99 dp, about 16:9 (176 / 99 ≈ 1.78).
        Box(Modifier.width(176.dp).height(99.dp).clip(RoundedCornerShape(DS.radiusXs)).background(surf2), contentAlignment = Alignment.Center) {
            // The episode number is drawn first, so a still image, when one is drawn, covers it.
            Text("${ep.num}", raw = true, color = muted, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // The still fills and crops to the thumbnail box. It is only attempted when meta and
            // its still are both non-null.
            meta?.still?.let { ArtStill(it) }
            if (done) {
                // This is the top-right "seen" badge. RoundedCornerShape(50) means 50 percent
                // corners, which makes the 26 dp box a circle. A done episode shows this badge and
                // never the progress bar.
                Box(Modifier.align(Alignment.TopEnd).padding(6.dp).size(26.dp).background(accent2, RoundedCornerShape(50)), contentAlignment = Alignment.Center) {
                    AppIcon(AIcon.Check, DS.focusInk, size = 16.dp)
                }
            } else if (pos != null && pos.duration > 0 && pos.position > 0) {
                // This is a 4 dp track along the bottom edge. It needs duration > 0 so the
                // division below never divides by zero, and position > 0 so an unstarted episode
                // shows no bar.
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x66FFFFFF))) {
                    // The fill width is position over duration. For example, 1200 / 3000 = 0.4
                    // fills 40 percent. A position past the duration is clamped to the full width.
                    Box(Modifier.fillMaxWidth((pos.position.toFloat() / pos.duration).coerceIn(0f, 1f)).fillMaxHeight().background(accent2))
                }
            }
        }
        // weight(1f) gives the text column all the width left after the thumbnail and the 16 dp
        // gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The TMDb episode name wins; the episode's own title is the fallback when meta or its
            // name is missing.
            val name = meta?.name ?: ep.title
            // For season 1, episode 2 named Pilot, this shows "S1 E2 · Pilot" on one line,
            // ellipsized if it is too long.
            Text("S${ep.season} E${ep.num} · $name", raw = true, color = Color.White, fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // listOfNotNull drops every missing fact. The rating uses the app locale with one
            // decimal, so 7.46 becomes "7.5" (or "7,5" in a comma locale). The source label
            // appears only when the episode has more than one variant.
            val facts = listOfNotNull(
                meta?.air,
                meta?.runtime?.let { "$it min" },
                meta?.rating?.let { "TMDb " + String.format(Lang.locale(), "%.1f", it) },
                meta?.imdb?.let { "IMDb $it" },
                variant.label.takeIf { ep.variants.size > 1 },
            )
            // When every fact is missing, the whole line is skipped rather than shown empty.
            if (facts.isNotEmpty()) Text(facts.joinToString("  ·  "), raw = true, color = muted, fontSize = 13.sp, maxLines = 1)
            meta?.overview?.let {
                // The overview is cut to two lines with an ellipsis.
                Text(it, raw = true, color = Color(0xFFD3D7E2), fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * The still passes no content description and crops to fill whatever box it is placed in.
 */
@Composable
private fun ArtStill(url: String) =
    com.brivenix.app.ui.common.ArtImage(url, null, Modifier.fillMaxSize(), ContentScale.Crop)

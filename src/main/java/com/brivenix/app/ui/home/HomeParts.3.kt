/*
 * Supplies two home-screen building blocks: a metadata state holder and a pill-shaped action
 * button. rememberFullMeta exposes a Compose state that first holds the caller's base Meta and may
 * be swapped for MetaRepo's extended result. That state restarts whenever the item id, the base
 * tmdbId, the enabled flag or MetadataRemote.revision changes. HeroButton tracks its own focus
 * flag, which drives the fill, border, icon and text colors and a focus scale that is multiplied
 * with a click pulse.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.Meta
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.MetadataRemote
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.rememberPulse
import com.brivenix.app.ui.common.trackFocus

// Starts with the base metadata and replaces it with the extended lookup once that arrives.
@Composable
internal fun rememberFullMeta(item: Item, base: Meta?, enabled: Boolean = true): Meta? {
    val context = LocalContext.current
    val full by produceState(initialValue = base, item.id, base?.tmdbId, enabled, MetadataRemote.revision) {
        // Each restart resets to base first, so an extended result for an earlier item or revision
        // never outlives its key change.
        value = base
        // Live items and disabled callers keep only the base value.
        if (!enabled || item.kind == Kind.LIVE) return@produceState
        // When base is null, the lookup runs only if MetaRepo.enabled() is false or the item is
        // reported as missed.
        if (base != null || !MetaRepo.enabled() || MetaRepo.missed(item)) {
            // A null extended result leaves base in place.
            if (MetaRepo.usable(item)) MetaRepo.extended(context, item)?.let { value = it }
        }
    }
    return full
}

@Composable
internal fun HeroButton(
    text: String,
    icon: AIcon,
    primary: Boolean,
    modifier: Modifier = Modifier,
    h: Int = 50,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val pulse = rememberPulse()
    val scale by animateFloatAsState(
        if (focused) focusScale(1.06f) else 1f,
        label = "herobtn"
    )
    // A percent of 50 rounds each end into a half circle, which gives a pill.
    val shape = RoundedCornerShape(50)
    val fg = if (focused) DS.focusInk else Color.White
    Row(
        modifier
            .graphicsLayer {
                // Focus scale times pulse scale, set in the graphics layer so it changes drawing
                // only and leaves the layout size untouched.
                val s = scale * pulse.scale
                scaleX = s
                scaleY = s
            }
            .height(dpx(h))
            .clip(shape)
            .background(
                if (focused) DS.focusFill else Color(0x33FFFFFF)
            )
            .border(
                1.dp,
                if (focused) DS.focusFill else Color(0x40FFFFFF),
                shape
            )
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .clickable {
                // The pulse is triggered before the caller's action runs.
                pulse.pulse()
                onClick()
            }
            .padding(horizontal = dpx(h * 0.6f)),
        horizontalArrangement = Arrangement.spacedBy(dpx(h * 0.28f)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Focus ink wins over the primary accent tint, and unfocused non-primary icons are white.
        AppIcon(
            icon,
            if (focused) DS.focusInk else if (primary) accent1 else Color.White,
            size = dpx(h * 0.4f)
        )
        Text(
            text,
            color = fg,
            fontSize = spx(h * 0.34f),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}

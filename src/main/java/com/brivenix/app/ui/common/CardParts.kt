/*
 * Pieces of the title cards: the metadata lookup state a card reads (the sheet, and whether the
 * lookup has finished) and the placeholder drawn when a title has no artwork. The placeholder
 * draws only the kind symbol and the title; the card behind it paints the colour gradient.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import com.brivenix.app.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.data.Meta
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

/** Metadata of a card: [meta] once found, [done] once the lookup has ended, found or not. */
class MetaState(val meta: Meta?, val done: Boolean)

/**
 * Artwork stand-in: the kind symbol over a soft bottom shade, with the title under it when
 * [showTitle] (cards that print the title themselves pass false).
 */
@Composable
fun ArtPlaceholder(item: Item, modifier: Modifier = Modifier, showTitle: Boolean = true) {
    val icon = when (item.kind) {
        Kind.LIVE -> AIcon.Live
        Kind.MOVIE -> AIcon.Play
        Kind.SERIES -> AIcon.Layers
    }
    Box(
        modifier.background(Brush.verticalGradient(listOf(Color.Transparent, Color(0x59000000)))),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppIcon(icon, Color.White.copy(alpha = 0.55f), size = 34.dp)
            if (showTitle) {
                Text(item.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

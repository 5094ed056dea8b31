/*
 * Holds two composable lambdas that draw the home billboard: one fills the background with artwork
 * for an optional item, and the other stacks the item's text details in a column capped in width.
 * Both start from rememberMeta for the same item. billboardInfo also passes that result through
 * rememberFullMeta, and from the result it shows the meta line and the short overview. The art
 * lambda draws nothing when the item is null.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.TitleText
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.ArtPlaceholder
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.cardPoster
import com.brivenix.app.ui.common.kindLabel
import com.brivenix.app.ui.common.qualityOf
import com.brivenix.app.ui.common.rememberMeta

/** Billboard background art: backdrop, else poster, else a placeholder. */
internal val billboardArt: @Composable (Item?) -> Unit = { item ->
    if (item != null) {
        val meta = rememberMeta(item)
        // The backdrop wins over the poster; if meta is null or has neither, the value stays null
        // and the placeholder branch runs.
        val backdrop = meta?.backdrop?.let { cardBackdrop(it) }
            ?: meta?.poster?.let { cardPoster(it) }
        if (backdrop != null) {
            // Crop fills the whole area without empty bars, and TopEnd keeps the top-right part of
            // the image in view when the image is cut.
            AsyncImage(
                model = backdrop,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alignment = Alignment.TopEnd,
            )
        } else {
            ArtPlaceholder(item, Modifier.fillMaxSize(), false)
        }
    }
}

/** Billboard info block: kicker, title, meta line and short overview. */
internal val billboardInfo: @Composable (Item) -> Unit = { c ->
    val meta = rememberFullMeta(c, rememberMeta(c))

    Column(
        modifier = Modifier.widthIn(max = dpx(980)),
        verticalArrangement = Arrangement.spacedBy(dpx(14)),
    ) {
        // The kicker is the translated kind label, with the upper-cased quality added after a
        // spaced dot when qualityOf returns one, so an item with no quality shows only the label.
        Kicker(
            (Lang.tr(kindLabel(c.kind)) + (qualityOf(c)?.uppercase()?.let { "  ·  $it" } ?: ""))
        )
        // Shorter titles get a larger font size
        Text(
            text = c.title,
            color = Tok.textHi,
            fontSize = spx(if (c.title.length <= 24) 84 else if (c.title.length <= 34) 66 else 54),
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = (-1.5).sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = spx(84),
            raw = true,
        )
        // The meta line receives the full meta, which may be null, so it must cope with an item
        // whose details have not loaded.
        HeroMetaLine(c, meta, false)
        // The overview shows only when the full meta exists and its text is not blank;
        // TitleText.short cuts it to 170 and maxLines then limits it to two lines.
        meta?.overview?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = TitleText.short(it, 170),
                color = Tok.textMid,
                fontSize = spx(20),
                lineHeight = spx(29),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                raw = true,
            )
        }
    }
}

/*
 * Shows the details of the highlighted search result in a rounded panel, or a hint text when
 * nothing is highlighted. For non-live items it loads metadata after a short pause and draws the
 * poster, rating, an info line and the overview text. For live items it loads programme entries
 * off the main thread and shows the entry that Epg.current picks. Both loads are keyed on item.id,
 * so moving the highlight cancels any pending load and starts a new one.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.data.Epg
import com.brivenix.app.data.Meta
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.common.surf
import com.brivenix.app.ui.common.surf2
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Info-Panel zum markierten Treffer: Poster, Titel, Infozeile und Beschreibung
 * bzw. laufende Sendung, verzögert nachgeladen.
 */
@Composable
private fun SearchInfoPanel(item: Item?, modifier: Modifier) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(DS.radiusM)
    Box(
        modifier
            .clip(shape)
            .background(surf)
            .border(DS.border, surf2, shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no item, the panel shows a fixed centred hint and returns early from the Box
        // lambda, so no loading state is ever created.
        if (item == null) {
            Text(
                "Suche nach einem Titel: hier erscheinen Beschreibung, Bewertung und Format des markierten Treffers.",
                color = muted, fontSize = 16.sp,
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
            )
            return@Box
        }
        // Meta/EPG laden NUR bei stillstehendem Fokus
        val metaState = produceState<Meta?>(null, item.id) {
            // Resetting to null first clears the previous item's metadata when the key changes.
            // The 200 ms delay is cancelled if item.id changes again before it ends, so fast
            // scrolling never starts a lookup. MetaRepo.basic is tried first, and MetaRepo.cached
            // is the fallback when it returns null.
            value = null
            if (item.kind != Kind.LIVE) {
                delay(200)
                value = MetaRepo.basic(context, item) ?: MetaRepo.cached(item)
            }
        }
        val epgState = produceState<List<EpgEntry>>(emptyList(), item.id) {
            // Live channels take the mirrored path: the list is emptied on every key change, and
            // after the same delay the entries load on Dispatchers.Default, keeping that work off
            // the main thread.
            value = emptyList()
            if (item.kind == Kind.LIVE) {
                delay(200)
                value = withContext(Dispatchers.Default) { loadEpgEntries(item) }
            }
        }
        val meta by metaState
        val programmes by epgState
        val nowProg = Epg.current(programmes)
        // The metadata poster wins over item.logo, so while meta is null (always for live items,
        // and during the delay for others) the logo is shown.
        val poster = meta?.poster ?: item.logo
        Row(
            Modifier.fillMaxSize().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The image box fills the row height. Live logos get a square frame with Fit, so they
            // are not cut. Other kinds get a frame whose width is two thirds of its height, with
            // Crop filling it.
            Box(
                Modifier
                    .fillMaxHeight()
                    .aspectRatio(if (item.kind == Kind.LIVE) 1f else 0.6666667f)
                    .clip(RoundedCornerShape(DS.radiusS))
                    .background(DS.overlay2),
                contentAlignment = Alignment.TopStart,
            ) {
                // Without a poster the box stays an empty background tile.
                if (poster != null) {
                    AsyncImage(
                        model = poster, contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = if (item.kind == Kind.LIVE) ContentScale.Fit else ContentScale.Crop,
                    )
                }
            }
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Text(
                    item.title, color = Color.White, fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, raw = true,
                )
                // Info-Zeile (rohe Strings, nicht übersetzt)
                val kindName = when (item.kind) {
                    Kind.MOVIE -> "Film"
                    Kind.SERIES -> "Serie"
                    else -> "Live"
                }
                // Example: a 2019 movie with runtime 112, quality "HD" and genres Drama and Crime
                // yields "Film  ·  2019  ·  112 Min  ·  HD  ·  Drama  ·  Crime". Item year takes
                // precedence over meta year, a runtime of 0 or less is dropped, and at most three
                // genres are listed.
                val info = buildList {
                    add(kindName)
                    (item.year?.toString() ?: meta?.year)?.let { add(it) }
                    meta?.runtime?.takeIf { it > 0 }?.let { add("$it Min") }
                    item.quality?.let { add(it) }
                    meta?.genres?.take(3)?.let { addAll(it) }
                }
                val metaStars = meta?.score()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The rating appears only when score() returns a value. Locale.US keeps the
                    // decimal separator a dot, so 7.46 shows as "7.5".
                    if (metaStars != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AppIcon(AIcon.Star, DS.gold, size = 16.dp)
                            Text(
                                String.format(Locale.US, "%.1f", metaStars),
                                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                                raw = true,
                            )
                        }
                    }
                    Text(
                        info.joinToString("  ·  "),
                        color = muted, fontSize = 14.sp, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, raw = true,
                    )
                }
                // A live channel with a current entry shows "start – end  title", with times from
                // hhmm. Without a current entry it falls back to item.group. Other kinds show the
                // overview, or an empty string while metadata is missing.
                val body = when {
                    item.kind == Kind.LIVE && nowProg != null ->
                        "${hhmm(nowProg.start)} – ${hhmm(nowProg.end)}  ${nowProg.title}"
                    item.kind == Kind.LIVE -> item.group
                    else -> meta?.overview ?: ""
                }
                // A blank body adds no Text at all, so no empty line takes up space in the column.
                if (body.isNotBlank()) {
                    Text(
                        body, color = Color(0xFFD5D8E2), fontSize = 15.sp, maxLines = 4,
                        overflow = TextOverflow.Ellipsis, raw = true,
                    )
                }
            }
        }
    }
}

/*
 * Builds the Sport tab screen. One effect keyed on the api loads the live categories, then
 * channels for the first category through a ChannelLoader, falling back to the next ones. Until
 * that finishes, only a spinner is shown. After that, a scrolling column shows three sections: a
 * hero carousel, a grid of category cards and a horizontal row of channel tiles. The carousel and
 * the tile row both read the same topChannels list. The carousel keeps its own rotating index on a
 * timer. Cards and tiles follow the same pattern, where local focus state drives an animated
 * scale, the background and the border.
 */
package com.brivenix.app.ui.sport

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.common.trackFocus
import kotlinx.coroutines.delay

/**
 * The Sport tab: a bento layout with a featured-events hero carousel,
 * sport category cards, and just the TOP POPULAR channels in a tight row.
 */
@Composable
fun SportTab(
    api: XtreamApi,
    onPlay: (Item) -> Unit,
    contentFocusRequester: FocusRequester,
    onExit: () -> Unit
) {
    // Keyed on api, so a new api value gets a new ChannelLoader, while recompositions with the
    // same api reuse the existing one.
    val loader = remember(api) { ChannelLoader(api) }
    val scope = rememberCoroutineScope()

    // Starts empty and is filled by the effect below. The full list is kept here, and only its
    // first entries are shown as cards.
    var cats by remember { mutableStateOf(emptyList<Category>()) }
    // Channels shown in the Top Popular row.
    var topChannels by remember { mutableStateOf(emptyList<Item>()) }
    // Starts true so the first composition shows only the spinner. Every exit path of the effect
    // sets it to false, including the early return and the catch.
    var loading by remember { mutableStateOf(true) }

    // Runs once per api value. If api changes, the running load is cancelled and a new one starts.
    LaunchedEffect(api) {
        try {
            cats = api.getLiveCategories()
            // With no categories there is nothing to load channels from, so topChannels stays
            // empty and the sections below show their empty-state texts.
            if (cats.isEmpty()) {
                loading = false
                return@LaunchedEffect
            }
            delay(300)
            // Load channels from the first category, falling back to the next
            // ones if it is empty.
            val firstCat = cats[0]
            var channels = loader.getChannels(firstCat)
            if (channels.isEmpty()) {
                // Tries at most two more categories. With 5 categories the range is 1..2, so
                // cats[1] then cats[2]; with 2 it is 1..1; with 1 it is 1..0, which is empty, so
                // no retry happens.
                for (i in 1..minOf(2, cats.size - 1)) {
                    // Each fallback request is preceded by a 200 ms suspension, which is cancelled
                    // along with the effect.
                    delay(200)
                    channels = loader.getChannels(cats[i])
                    if (channels.isNotEmpty()) break
                }
            }
            // Cap the Top Popular row at 20 channels.
            topChannels = channels.take(20)
            // The list can still be empty here if all tried categories returned nothing, in which
            // case the row shows its empty-state text.
            loading = false
        } catch (_: Exception) {
            // Any Exception from the calls above just ends loading. Values already assigned are
            // kept, so cats may be filled while topChannels stays empty.
            loading = false
        }
    }

    // Returning early from the composable means nothing below is composed while loading is true.
    if (loading) {
        Box(Modifier.fillMaxSize().background(Background), contentAlignment = Alignment.Center) {
            com.brivenix.app.ui.common.LoadingIndicator(size = 64)
        }
        return
    }

    // The hero carousel shows the same channels as the Top Popular row.
    val featuredEvents = topChannels

    // For the sport category grid use at most the first 8 categories.
    val categories = cats.take(8)

    // The preview key handler always returns false, so every key event passes through unhandled to
    // the children.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(
            Brush.verticalGradient(
                listOf(
                    Color(0xFF06160A),
                    Background,
                    Color(0xFF0A0420)
                )
            )
        )
        .onPreviewKeyEvent { false }) {
        // The whole column scrolls vertically as one unit. Only the channel row below scrolls
        // horizontally on its own.
        Column(modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = dpx(16)),
            verticalArrangement = Arrangement.spacedBy(dpx(12))) {

            // FEATURED EVENTS CAROUSEL
            FeaturedEventsSportCarousel(
                featuredEvents = featuredEvents,
                topPadding = dpx(14)
            )

            // SPORT CATEGORIES
            Column(modifier = Modifier.padding(horizontal = dpx(20)),
                verticalArrangement = Arrangement.spacedBy(dpx(10))) {
                // The weighted spacer takes all remaining width, keeping the badge pill at the
                // start of the row at its natural size.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Box(modifier = Modifier
                        .clip(RoundedCornerShape(100))
                        .background(Brush.horizontalGradient(listOf(Color(0xFF1F7A1F), Color(0xFF4DFF4D))))
                        .padding(horizontal = dpx(14), vertical = dpx(5))) {
                        Text(L("bento_sports_cat"), style = Typo.label(11), color = Color(0xFF00310A))
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
                // Splits categories into rows of four: 8 categories give two full rows, while 6
                // give rows of 4 and 2.
                val catChunks = remember(categories) { categories.chunked(4) }
                catChunks.forEach { chunk ->
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
                        // A null category_name is shown as an empty title. Clicking any card calls
                        // onExit, regardless of which category it is.
                        chunk.forEach { cat ->
                            SportCard(
                                title = cat.category_name ?: "",
                                modifier = Modifier
                                    .weight(1f)
                                    .trackFocus(),
                                onClick = {
                                    onExit()
                                }
                            )
                        }
                        // Pads a short row with weighted spacers, so a row of 2 gets 2 spacers and
                        // each card keeps a quarter of the width instead of stretching.
                        repeat(4 - chunk.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
                // With no categories, catChunks is empty and no rows are drawn, so this box is the
                // only content of the section.
                if (categories.isEmpty()) {
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.04f), RoundedCornerShape(14.dp))
                        .padding(18.dp)) {
                        Text(L("bento_no_sports_cat"), color = DS.textMuted, fontSize = DS.body)
                    }
                }
            }

            // TOP POPULAR CHANNELS
            Column(modifier = Modifier.padding(horizontal = dpx(20)),
                verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                Text(L("bento_top_popular"), color = DS.textPrimary,
                    fontNativeSmall = BigImageryLayouts.DetailFontSize,
                    fontWeight = FontWeight.Bold)
                // Empty after a failed or empty load. Otherwise every tile calls onPlay with its
                // own item.
                if (topChannels.isEmpty()) {
                    Text(L("bento_no_channels_yet"), color = DS.textMuted, fontSize = DS.body)
                } else {
                    LazyRow(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(dpx(10))) {
                        // LazyRow composes tiles only as they scroll into view, so all 20 capped
                        // channels are not laid out at once.
                        itemsIndexed(topChannels) { i, ch ->
                            SportChannelTile(
                                item = ch,
                                modifier = Modifier
                                    .trackFocus(),
                                onClick = { onPlay(ch) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Featured-events hero carousel for the Sport tab. Auto-rotates every 12 s
 * and pauses while focused.
 */
@Composable
private fun FeaturedEventsSportCarousel(
    featuredEvents: List<Item>,
    topPadding: Dp
) {
    val accent = Color(0xFF4DFF4D)
    // The timer effect below is keyed on n, so a change in list size restarts the rotation from a
    // fresh 12 s wait.
    val n = featuredEvents.size

    // Saved across state restoration, so it can be larger than the current list size. startIndex
    // clamps it before use.
    var index by rememberSaveable { mutableStateOf(0) }
    var focused by remember { mutableStateOf(false) }
    // Advances the hero every 12 s unless the carousel is focused.
    LaunchedEffect(n) {
        // With zero or one item there is nothing to rotate, so no loop is started.
        if (n <= 1) return@LaunchedEffect
        while (true) {
            delay(12_000)
            // Wraps around with modulo: with n = 5, index 4 becomes 0. A tick that happens while
            // focused is simply skipped rather than deferred.
            if (!focused) index = (index + 1) % n
        }
    }

    // Clamps into 0..n-1. For example, n = 3 and index 5 give 2. With n = 0 the bound becomes 0,
    // and getOrNull(0) on the empty list returns null.
    val startIndex = index.coerceAtMost((n - 1).coerceAtLeast(0))
    val item = featuredEvents.getOrNull(startIndex)

    val heroH = dpx(240)

    // hasFocus on this column is true whenever any descendant holds focus. The result is written
    // into focused, which the rotation loop reads.
    Column(modifier = Modifier
        .fillMaxWidth()
        .onFocusChanged { focused = it.hasFocus || focused }) {
        // A null item means the list is empty. The placeholder keeps the same hero height so the
        // sections below stay in place.
        if (item == null) {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(heroH)
                .background(Color.White.copy(alpha = 0.04f)),
                contentAlignment = Alignment.Center) {
                Text(L("bento_loading_featured"), color = DS.textMuted, fontSize = DS.bodyL)
            }
        } else {
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(heroH)
                .clip(RectangleShape)) {
                // The image is loaded only when the heavy-imagery check passes and the logo is
                // neither null nor blank. Otherwise only the gradient below is drawn.
                if (BigImageryLayouts.isHeavyImageryEnabled() && !item.logo.isNullOrBlank()) {
                    AsyncImage(model = item.logo, contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop)
                }
                // Drawn after the image, so the gradient covers it and darkens toward the bottom,
                // where the title text sits.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.1f), Color(0xFF0A1A12).copy(alpha = 0.95f))
                    )))
                // SpaceBetween pins the badge row to the top and the button, dots and title block
                // to the bottom of the hero.
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dpx(28), vertical = dpx(22)),
                    verticalArrangement = Arrangement.SpaceBetween) {
                    Row {
                        Box(modifier = Modifier
                            .clip(RoundedCornerShape(100))
                            .background(accent.copy(alpha = 0.18f))
                            .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(100))
                            .padding(horizontal = dpx(12), vertical = dpx(5))) {
                            Text(L("bento_featured_events_badge"), style = Typo.label(10), color = accent)
                        }
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(dpx(8))) {
                        Row(modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically) {
                            HoverRow(
                                onFocusChanged = { /* no-op */ },
                                hoverModifier = Modifier.clickable { },
                                bg = accent.copy(alpha = 0.2f),
                                bgFocused = accent.copy(alpha = 0.55f)
                            ) {
                                Text("▶  " + L("btn_watch_now"), color = accent, fontSize = DS.bodyL,
                                    fontWeight = FontWeight.Bold)
                            }
                            Spacer(modifier = Modifier.weight(1f))
                            Row(horizontalArrangement = Arrangement.spacedBy(dpx(6))) {
                                // At most 8 dots are drawn. With 12 items, an index of 8 or more
                                // highlights no dot.
                                repeat(n.coerceAtMost(8)) { i ->
                                    Box(modifier = Modifier
                                        .size(if (i == startIndex) DS.dot * 1.3f else DS.dot)
                                        .background(
                                            if (i == startIndex) accent else Color.White.copy(alpha = 0.3f),
                                            CircleShape
                                        ))
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(dpx(4)))
                        // The title is cut to two lines with an ellipsis, so a long name cannot
                        // push the content past the fixed hero height.
                        Text(item.title, color = Color.White,
                            fontNativeSmall = BigImageryLayouts.DetailFontSize,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis, maxLines = 2)
                    }
                }
            }
        }
    }
}

/**
 * Category card whose local focused flag, set from onFocusChanged, picks the scale target,
 * background, border colour and border width. The scale is applied in graphicsLayer, so it changes
 * only drawing, not the space the card takes in its row.
 */
@Composable
private fun SportCard(
    title: String,
    modifier: Modifier,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val s = animateFloatAsState(
        targetValue = if (focused) focusScale(1.05f) else 1f,
        label = "sportcard"
    )
    val shape = RoundedCornerShape(DS.radiusM)
    val bg = if (focused) accent1.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.06f)
    val bdr = if (focused) accent1 else Color.White.copy(alpha = 0.12f)

    // graphicsLayer comes before clip and background, so the whole painted card scales. The
    // padding comes last, so only the text is inset while the background fills the full 110
    // height.
    Box(modifier = modifier
        .fillMaxWidth()
        .height(dpx(110))
        .graphicsLayer { scaleX = s.value; scaleY = s.value }
        .clip(shape)
        .background(bg).border(if (focused) 3.dp else 1.dp, bdr, shape)
        .onFocusChanged { focused = it.isFocused }
        .trackFocus()
        .clickable { onClick() }
        .padding(14.dp),
        contentAlignment = Alignment.BottomStart) {
        Text(title, color = Color.White, fontNativeSmall = BigImageryLayouts.Label,
            fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}

/**
 * Fixed-width channel tile for the Top Popular row, using the same focus-driven scale and border
 * scheme as the category card, with its own scale target.
 */
@Composable
private fun SportChannelTile(item: Item, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val s = animateFloatAsState(
        targetValue = if (focused) focusScale(1.06f) else 1f,
        label = "sportch"
    )
    val shape = RoundedCornerShape(DS.radiusM)
    // The alpha bytes give roughly 20% white when focused (0x33 of 0xFF) and roughly 8% white
    // otherwise (0x14).
    val bg = if (focused) Color(0x33FFFFFF) else Color(0x14FFFFFF)
    val bdr = if (focused) accent1 else Color(0x1AFFFFFF)

    Column(modifier = modifier
        .width(dpx(170))
        .graphicsLayer { scaleX = s.value; scaleY = s.value }
        .clip(shape)
        .background(bg).border(if (focused) 3.dp else 1.dp, bdr, shape)
        .onFocusChanged { focused = it.isFocused }
        .trackFocus()
        .clickable { onClick() }
        .padding(dpx(12)),
        verticalArrangement = Arrangement.spacedBy(dpx(8)),
        horizontalAlignment = Alignment.CenterHorizontally) {

        // The fixed 96 by 64 slot keeps every tile the same height, whether a logo or the text
        // fallback is shown.
        Box(modifier = Modifier
            .size(dpx(96), dpx(64)),
            contentAlignment = Alignment.Center) {
            // Only null is checked here, so a blank logo string is still passed to AsyncImage,
            // unlike the hero, which also skips blank logos.
            if (item.logo != null) {
                AsyncImage(model = item.logo, contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit)
            } else {
                // The fallback shows the first three characters uppercased, so "Sky Sport" becomes
                // "SKY". A shorter title is used whole.
                Text(item.title.take(3).uppercase(), color = Color.White,
                    fontWeight = FontWeight.Bold, fontSize = 20.sp)
            }
        }
        Text(item.title, color = Color.White, fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}

/*
 * The simplified home shown on every tab but Home, Live TV and Settings while Boomer is enabled:
 * the blocks of BoomerLayout in the user's order, with a big clock, large channel buttons
 * (BoomerLogic.tiles from the picks in BoomerTiles, else favourites, history or the first
 * channels; focus starts on the last watched one), resume cards, the picked films and series,
 * my list, history and the newest films and series. A channel plays with the channel buttons as
 * its zap list. Two buttons at the end open BoomerPicker for the channels or the films and series.
 */
package com.brivenix.app.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brivenix.app.data.Entry
import com.brivenix.app.data.History
import com.brivenix.app.data.Library
import com.brivenix.app.data.WatchStore
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.spx
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.PillButton
import com.brivenix.app.ui.common.RowStates
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.restoreFocus
import com.brivenix.app.ui.common.trackFocus

/**
 * The simplified home. It is rebuilt from BoomerLayout.order on every composition, and it hands
 * each channel button the whole button list as the zap list for onPlay.
 */
@Composable
fun BoomerHome(
    items: List<Item>,
    isLoading: Boolean,
    onPlay: (Item, List<Item>) -> Unit,
    onItem: (Item) -> Unit,
    onPerson: (Entry, Item) -> Unit,
) {
    val ctx = LocalContext.current
    // The picks are loaded once when the screen enters composition.
    LaunchedEffect(Unit) { BoomerTiles.init(ctx) }
    // The map resolves stored ids back to items. Ids missing from the playlist drop out through
    // mapNotNull below; on duplicate ids associateBy keeps the last one.
    val byId = remember(items) { items.associateBy { it.id } }
    val live = remember(items) { items.filter { it.kind == Kind.LIVE } }
    // This is not remembered, so the buttons are worked out again on every recomposition from the
    // current favourites, history and picks.
    val tiles = BoomerLogic.tiles(live, Library.favs.toList(), History.ids.toList(), BoomerTiles.channels.toList())
    val startReq = remember { FocusRequester() }
    // The index among the buttons that gets startReq. If it matches no button, nothing carries the
    // requester.
    val start = BoomerLogic.startIndex(tiles, History.ids.toList())
    // The open picker: channels (false) or films and series (true).
    var picking by remember { mutableStateOf<Boolean?>(null) }
    // Focus starts on the channel watched last, once the buttons exist (again after the picker).
    LaunchedEffect(tiles.isNotEmpty(), picking) {
        // runCatching covers the cases where no button holds startReq, for example when the "ch"
        // block is hidden in BoomerLayout.
        if (tiles.isNotEmpty() && picking == null) runCatching { startReq.requestFocus() }
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The card grid is computed from the width available and handed down to the rows through
        // LocalCardGrid.
        CompositionLocalProvider(LocalCardGrid provides cardGrid(maxWidth, 2)) {
            // Without items there is only a hint, worded after whether the playlist is still
            // loading.
            if (items.isEmpty()) {
                EmptyHint(if (isLoading) "Die Playlist wird geladen …" else "Noch keine Sender vorhanden.")
                return@CompositionLocalProvider
            }
            // The open picker replaces the whole list. Closing it sets picking to null, which also
            // re-runs the focus effect above.
            picking?.let { vod -> BoomerPicker(items, vod) { picking = null }; return@CompositionLocalProvider }
            // The scroll position is kept in RowStates under "boomer", so it survives leaving the
            // tab.
            LazyColumn(Modifier.fillMaxSize(), state = RowStates.get("boomer")) {
                // Blocks follow the user's order and hidden ones are skipped. Ids that none of the
                // branches below handle produce nothing.
                for (id in BoomerLayout.order) {
                    if (!BoomerLayout.shown(id)) continue
                    // "newm" and "news" take the playlist's last 30 films or series, newest first.
                    // With 100 films that is film 100 down to film 71.
                    when (id) {
                        "clock" -> item(key = "clock") { ClockWidget(timeSp = 96, dateSp = 32) }
                        "ch" -> boomerChannels(tiles, start, startReq, onPlay)
                        "resume" -> {
                            // Resume entries are paired with their items. Live channels and items
                            // no longer in the playlist are skipped.
                            val list = WatchStore.entries.mapNotNull { e -> byId[e.itemId]?.takeIf { it.kind != Kind.LIVE }?.let { e to it } }
                            // The whole resume block, title included, is left out when nothing is
                            // resumable.
                            if (list.isNotEmpty()) item(key = "resume") {
                                val grid = LocalCardGrid.current
                                Column {
                                    RowTitle("Weiterschauen", null, null, false, null, null, null, null)
                                    LazyRow(
                                        state = RowStates.get("boomer|resume"),
                                        contentPadding = PaddingValues(horizontal = rowPadX, vertical = dpx(24)),
                                        horizontalArrangement = Arrangement.spacedBy(grid.gap),
                                    ) {
                                        // Each card receives its index and the full paired list.
                                        items(list.size) { i -> ResumeRowItem(i, list, grid, ctx, onPerson) }
                                    }
                                }
                            }
                        }
                        "vod" -> boomerRow("vod", "Meine Filme und Serien", BoomerTiles.vod.mapNotNull { byId[it] }, onItem)
                        "wl" -> boomerRow("wl", "Meine Liste", Library.watch.mapNotNull { byId[it] }, onItem)
                        "hist" -> boomerRow("hist", "Zuletzt geschaut", History.ids.mapNotNull { byId[it] }.filter { it.kind != Kind.LIVE }, onItem)
                        "newm" -> boomerRow("newm", "Neue Filme", items.filter { it.kind == Kind.MOVIE }.asReversed().take(30), onItem)
                        "news" -> boomerRow("news", "Neue Serien", items.filter { it.kind == Kind.SERIES }.asReversed().take(30), onItem)
                    }
                }
                // The picker buttons always follow the blocks, even when every block is hidden.
                item(key = "pick") {
                    Row(Modifier.padding(horizontal = rowPadX, vertical = dpx(24)), horizontalArrangement = Arrangement.spacedBy(dpx(16))) {
                        PillButton("Sender auswählen", icon = AIcon.Plus) { picking = false }
                        PillButton("Filme und Serien auswählen", icon = AIcon.Plus) { picking = true }
                    }
                }
                // Empty space below the last row.
                item(key = "end") { Box(Modifier.height(dpx(60))) }
            }
        }
    }
}

/**
 * Empty rows add nothing, not even a title. Each row keeps its own scroll state under
 * "boomer|key".
 */
private fun LazyListScope.boomerRow(key: String, title: String, list: List<Item>, onItem: (Item) -> Unit) {
    if (list.isEmpty()) return
    item(key = key) {
        CardRow(title, list, 0, onItem, null, RowStates.get("boomer|$key"))
    }
}

/** Large channel buttons, four per line. */
private fun LazyListScope.boomerChannels(tiles: List<Item>, start: Int, startReq: FocusRequester, onPlay: (Item, List<Item>) -> Unit) {
    // Without buttons, neither the title nor any line is added.
    if (tiles.isEmpty()) return
    item(key = "chtitle") { RowTitle("Meine Sender", null, null, false, null, null, null, null) }
    // Buttons go in lines of four, keyed by line number. Ten buttons give lines of 4, 4 and 2.
    tiles.chunked(4).forEachIndexed { r, line ->
        item(key = "ch|$r") {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = rowPadX, vertical = dpx(10)),
                horizontalArrangement = Arrangement.spacedBy(dpx(20)),
            ) {
                line.forEachIndexed { c, ch ->
                    val idx = r * 4 + c
                    BoomerChannelButton(
                        ch,
                        Modifier.weight(1f).then(if (idx == start) Modifier.focusRequester(startReq) else Modifier),
                    ) { onPlay(ch, tiles) }
                }
                // Keeps the last line's buttons as wide as the others.
                repeat(4 - line.size) { Box(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * One channel button, with the logo on top and the name under it. It grows and glows while
 * focused.
 */
@Composable
private fun BoomerChannelButton(ch: Item, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // The size change is animated between 1 and the focusScale of 1.06.
    val s by animateFloatAsState(if (focused) focusScale(1.06f) else 1f, label = "bch")
    val shape = RoundedCornerShape(dpx(16))
    // onFocusChanged sits before clickable, so it sees the focus of the focusable node that
    // clickable adds.
    Column(
        modifier
            .height(dpx(170))
            .graphicsLayer { scaleX = s; scaleY = s }
            .focusGlow(focused, shape)
            .clip(shape)
            .background(if (focused) Color(0xFF2A2A34) else Color(0xFF17171D))
            .border(if (focused) 3.dp else 1.dp, if (focused) Color.White else Tok.line, shape)
            .onFocusChanged { focused = it.isFocused }
            .restoreFocus(ch.id)
            .trackFocus()
            .clickable(onClick = onClick)
            .padding(dpx(14)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // The logo box takes the height left over by the name. Without a logo it stays empty, and
        // the name keeps its place.
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            if (ch.logo != null) {
                AsyncImage(ch.logo, ch.title, Modifier.size(dpx(96)), contentScale = ContentScale.Fit)
            }
        }
        // Long names are cut to one centred line.
        Text(
            ch.title, color = Color.White, fontSize = spx(24), fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(), raw = true,
        )
    }
}

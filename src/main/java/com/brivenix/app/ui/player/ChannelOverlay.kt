/*
 * The player's channel list, built from the ChannelOverlay* rows: a header of filter pills (all
 * channels, pinned categories, the user's channel lists), the recently watched channels as chips,
 * and the channels of the chosen category (chanCat); Left opens the categories (the playlist's
 * groups), where OK picks one and the Menu key pins it. ChannelRow, PCatRow and RecentChannelChip
 * draw the rows the pieces lay out, with the panel rows of the other player panels.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivenix.app.ChannelLists
import com.brivenix.app.data.CatFavs
import com.brivenix.app.data.Epg
import com.brivenix.app.data.PT
import com.brivenix.app.domain.ChannelListLogic
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.FilterPill
import kotlinx.coroutines.delay

/** Schlüssel einer Lazy-Liste aus einer Schlüsselfunktion, die null geben darf (dann gilt der Index). */
@Suppress("UNCHECKED_CAST")
internal fun lazyKey(key: (Int) -> Any?): (Int) -> Any = key as (Int) -> Any

/** Ein Sender der Liste: Name und laufende Sendung; [onFocus] meldet den Fokus. */
@Composable
internal fun ChannelRow(ch: Item, cur: Boolean, modifier: Modifier, onFocus: () -> Unit, onClick: () -> Unit) {
    PPanelRow(
        ch.title, cur, modifier.onFocusChanged { if (it.isFocused) onFocus() },
        sub = Epg.peek(ch)?.let { Epg.current(it)?.title }, dense = true, onClick = onClick,
    )
}

/** Eine Kategorie mit der Zahl ihrer Sender; ★ vor angepinnten. Menü pinnt sie ([onLong]), Zurück schließt die Kategorien. */
@Composable
internal fun PCatRow(
    name: String, count: Int, sel: Boolean, fav: Boolean, modifier: Modifier,
    onLong: (() -> Unit)?, onClick: () -> Unit, onBack: () -> Unit,
) {
    PPanelRow(
        name.ifBlank { "Ohne Gruppe" }, sel,
        modifier.onKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
            when (e.key) {
                Key.Menu -> { onLong?.invoke(); onLong != null }
                Key.Back -> { onBack(); true }
                else -> false
            }
        },
        trailing = if (fav) "★ $count" else "$count", dense = true, onClick = onClick,
    )
}

/** Ein zuletzt gesehener Sender als Chip. */
@Composable
internal fun RecentChannelChip(channel: Item, label: (Item) -> String, onClick: () -> Unit) {
    FilterPill(label(channel), compact = true, onClick = onClick)
}

@Composable
internal fun BoxScope.ChannelOverlay(
    liveAll: List<Item>,
    shown: List<Item>,
    recent: List<Item>,
    curId: String?,
    chanCat: String,
    showCats: Boolean,
    onChanCat: (String) -> Unit,
    onShowCats: (Boolean) -> Unit,
    onFocusedCh: (Item) -> Unit,
    onPick: (Item, List<Item>) -> Unit,
    onClose: () -> Unit,
) {
    val ctx = LocalContext.current
    val chanFocus = remember { FocusRequester() }
    val headerFocus = remember { FocusRequester() }
    val catsFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { CatFavs.init(ctx); ChannelLists.init(ctx) }
    if (showCats) {
        // Gruppen der Playlist, angepinnte zuerst.
        val groups = remember(liveAll) { liveAll.groupBy { it.group } }
        val cats = CatFavs.list.filter { it in groups } + groups.keys.filter { it !in CatFavs.list }
        val sel = cats.indexOf(chanCat).coerceAtLeast(0)
        PSimplePanel(420.dp, "Kategorien", "Links schließt die Kategorien", remember(onShowCats) { ChannelOverlayHideCats(onShowCats) }) {
            LazyColumn(
                state = rememberLazyListState(maxOf(sel - 3, 0)),
                modifier = Modifier.onPreviewKeyEvent(ChannelOverlayRepeatGuard),
                verticalArrangement = Arrangement.spacedBy(PT.rowGap),
            ) {
                items(cats.size, key = lazyKey(ChannelOverlayItemKey({ it }, cats)), contentType = ChannelOverlayItemType(ChannelOverlayNullType, cats)) { i ->
                    ChannelOverlayCategoryItem(cats, groups, chanCat, catsFocus, ctx, onChanCat, onShowCats)(this, i)
                }
            }
        }
        LaunchedEffect(Unit) { delay(150); runCatching { catsFocus.requestFocus() } }
        return
    }
    // Kopfzeile: alle Sender, angepinnte Kategorien, eigene Senderlisten.
    val header = listOf("ALL") + CatFavs.list + ChannelLists.lists.map { ChannelListLogic.key(it) }
    val startIdx = shown.indexOfFirst { it.id == curId }
    val ls = rememberLazyListState(maxOf(startIdx - 3, 0))
    val jumpScope = rememberCoroutineScope()
    PSimplePanel(520.dp, "Sender", "Links öffnet die Kategorien", { onShowCats(true) }) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(header.size, key = lazyKey(ChannelOverlayHeaderKey({ _, k -> k }, header)), contentType = ChannelOverlayHeaderContentType(header)) { i ->
                ChannelOverlayHeaderFilter(header, chanCat, headerFocus, chanFocus, onShowCats, header, onClose, onChanCat)(this, i)
            }
        }
        if (recent.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(recent.size, key = RecentChannelsKeyIndex({ it.id }, recent), contentType = RecentChannelsContentTypeIndex(RecentChannelsDefaultContentType, recent)) { i ->
                    RecentChannelItemContent(recent, { it.title }, { ch -> onPick(ch, recent) })(this, i)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        LazyColumn(
            state = ls,
            modifier = Modifier.onPreviewKeyEvent(LiveKeyRepeatFilter),
            verticalArrangement = Arrangement.spacedBy(PT.rowGap),
        ) {
            items(shown.size, key = lazyKey(ChannelOverlayChannelKey({ _, ch -> ch.id }, shown)), contentType = ChannelOverlayChannelContentType(shown)) { i ->
                ChannelOverlayChannelRow(shown, curId, startIdx, chanFocus, onFocusedCh, jumpScope, ls, onPick, shown)(this, i)
            }
        }
    }
    LaunchedEffect(chanCat) { delay(150); runCatching { chanFocus.requestFocus() } }
}

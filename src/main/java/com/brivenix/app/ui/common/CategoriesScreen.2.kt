/*
 * Two ways of showing a list of categories. CatListRow draws one category as a focusable row with
 * its name and item count. It tracks its own focus to pick a background and border, and hands
 * focus, RIGHT-key and click events back to the caller through its callbacks. TileMode lays out
 * (name, items) pairs as a grid of tiles and reports a pick through onPick. The caller's
 * FocusRequester is attached to the first tile.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import kotlin.Pair

/** A category row. Pinned top entries render in accent2. Remote-RIGHT → [onRight];
 *  a click → [onClick]; [onMenu], when given, is wired through favKeys. */
@Composable
private fun CatListRow(
    name: String,
    count: Int,
    selected: Boolean,
    modifier: Modifier,
    onFocus: () -> Unit,
    onRight: () -> Unit,
    onMenu: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // Each row keeps its own focus flag, which drives both the background and the border. Only
    // onFocusChanged writes it, so it starts false again whenever the row is newly composed.
    var focused by remember { mutableStateOf(false) }
    // This is recomputed from the name on every recomposition. It sets the name's colour and makes
    // it bold even when the row is not selected.
    val pinned = isTopEntry(name)
    val shape = RoundedCornerShape(DS.radiusS)
    Row(
        modifier
            .fillMaxWidth()
            .clip(shape)
            .then(if (onMenu != null) Modifier.favKeys(onMenu) else Modifier)
            .background(
                when {
                    // Focus is checked before selection, so a row that is both focused and
                    // selected gets overlay4.
                    focused -> DS.overlay4
                    selected -> DS.overlay2
                    else -> Color.Transparent
                })
            .border(DS.border, if (focused) accent2 else Color.Transparent, shape)
            .onFocusChanged {
                // The flag is written on every focus change, including losing focus, so the
                // highlight clears when focus leaves the row. onFocus fires only when focus is
                // gained.
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight &&
                    e.nativeKeyEvent.repeatCount == 0) {
                    // With repeatCount == 0, holding RIGHT calls onRight once rather than for
                    // every auto-repeat. Returning true consumes the key, so normal focus movement
                    // does not also act on it. Any other key returns false and passes on.
                    onRight(); true
                } else false
            }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight with fill = false lets a long name shrink and end in an ellipsis without taking
        // spare width. This keeps the count visible at the far end under SpaceBetween.
        Text(name, modifier = Modifier.weight(1f, fill = false),
            color = if (pinned) accent2 else Color.White, fontSize = 14.sp,
            fontWeight = if (selected || pinned) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(count.toString(), color = muted, fontSize = 13.sp)
    }
}

/** Tile mode: every category is a tile, laid out in a grid. */
@Composable
private fun TileMode(
    list: List<Pair<String, List<Item>>>,
    sort: Int,
    firstFocus: FocusRequester,
    onPick: (name: String, list: List<Item>, index: Int) -> Unit,
) {
    // Compact touch layouts use two columns, others three.
    val isPhoneTile = compactTouchLayout()
    LazyVerticalGrid(
        columns = GridCells.Fixed(if (isPhoneTile) 2 else 3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The index is used only to attach firstFocus to tile 0. With an empty list, no tile
        // carries that requester.
        itemsIndexed(list) { i, entry ->
            val (name, items) = entry
            // A one-item category shows its item instead of the category. For example, ("News",
            // [BBC]) shows "BBC" with no subtitle, while ("News", 3 items) shows "News" with the
            // subtitle "3 · " followed by the allChannels text.
            val label = if (items.size == 1) items[0].name else name
            // Item count followed by the "All channels" label.
            val sub: androidx.compose.ui.text.AnnotatedString? =
                if (items.size == 1) null else buildAnnotatedString {
                    append(items.size.toString()); append(" · ${Text.allChannels()}")
                }
            // onPick receives the label, which is the item's name for a one-item category,
            // together with the whole list. The index is always -1 here.
            NoviTile(
                title = label,
                subtitle = sub,
                modifier = Modifier.then(if (i == 0) Modifier.focusRequester(firstFocus) else Modifier),
                onClick = { onPick(label, items, -1) },
            )
        }
    }
}

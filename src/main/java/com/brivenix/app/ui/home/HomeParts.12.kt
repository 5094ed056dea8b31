/*
 * Renders a titled horizontal row of cards built from a list of items, with focus and scroll
 * behaviour wired around it. Spacing and padding come from the CardGrid read through
 * LocalCardGrid. The row tracks which card holds focus and hands that index to CenterFollow
 * together with the shared LazyListState. Every card points "up" at the title's link requester,
 * and the first card exposes its own requester so focus can enter the row at its start. A small
 * helper builds German season labels.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.seasonCount
import com.brivenix.app.smoothSpec

/**
 * Readers get a default CardGrid() when no provider is present; because it is compositionLocalOf,
 * readers recompose when the provided value changes.
 */
val LocalCardGrid: ProvidableCompositionLocal<CardGrid> = compositionLocalOf { CardGrid() }

fun seasonsText(item: Item): String {
    val seasonCount = item.seasonCount()
    // Only a count of exactly 1 uses the singular, so 0 gives "0 Staffeln" and 3 gives "3
    // Staffeln".
    return if (seasonCount == 1) "1 Staffel" else "$seasonCount Staffeln"
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CardRow(
    title: String, list: List<Item>, style: Int, onOpen: (Item) -> Unit, onAll: (() -> Unit)?,
    state: LazyListState,
    linkReq: FocusRequester = remember { FocusRequester() }, firstCard: FocusRequester = remember { FocusRequester() },
    raw: Boolean = false,
    upReq: FocusRequester? = null,
    leftReq: FocusRequester? = null,
) {
    val grid = LocalCardGrid.current
    // The whole row counts as live based only on its first item; an empty list yields false.
    val isLive = list.firstOrNull()?.kind == Kind.LIVE
    // Karte, der CenterFollow die Zeile nachführt (-1 = keine)
    var centerIndex by remember { mutableIntStateOf(-1) }
    CenterFollow(state, centerIndex)
    // stabil: keine Neuerzeugung außer bei Listenwechsel
    val items = remember(list) { list.take(60) }
    Column {
        RowTitle(title, linkReq, firstCard, raw, upReq, leftReq, state, onAll)
        // meldet den Karten über LocalRowFocus, ob diese Zeile gerade den Fokus hält
        var rowFocused by remember { mutableStateOf(false) }
        // hasFocus is also true when a child card is focused, so rowFocused stays true while focus
        // moves between cards.
        Box(Modifier.onFocusChanged { rowFocused = it.hasFocus }) {
            CompositionLocalProvider(
                LocalRowFocus provides rowFocused,
                LocalBringIntoViewSpec provides smoothSpec,
            ) {
                LazyRow(
                    state = state,
                    contentPadding = PaddingValues(start = 170.dp, end = 170.dp, top = grid.rowPadTop, bottom = grid.rowPadBot),
                    horizontalArrangement = Arrangement.spacedBy(grid.rowSpacing),
                ) {
                    // Episodes with a non-blank show title display the show name instead of their
                    // own title. Each card that gains focus stores its index in centerIndex, which
                    // CenterFollow then receives.
                    itemsIndexed(items) { idx, it ->
                        MSpotCard(
                            style = style,
                            title = if (it.kind == Kind.EPISODE && it.showTitle.isNotBlank()) it.showTitle else it.title,
                            subtitle = kindLabel(it),
                            imageUrl = it.logo ?: it.poster,
                            isLive = isLive,
                            contentPadding = grid.cardPad,
                            titleBottomExtra = grid.titleExtra,
                            modifier = Modifier
                                .then(if (idx == 0) Modifier.focusRequester(firstCard) else Modifier)
                                .focusProperties { up = linkReq }
                                .onFocusChanged { fs -> if (fs.hasFocus) centerIndex = idx },
                            onClick = { onOpen(it) },
                        )
                    }
                }
            }
        }
    }
}

/*
 * Shows a horizontal row of item posters in a strip across the top. Once an item is selected, a
 * detail screen is placed behind it and slid into view as the reveal progresses. The focused
 * index, the `revealed` flag, the selected item and the animated `progress` are shared between the
 * row, the detail pane, the back handler and the hint. The row content writes to them, and
 * `cinemaViewEffect` re-runs on each focus or list change. The offsets and the hint fade all read
 * `progress`, so a single 0-to-1 animation drives the whole transition.
 */
package com.brivenix.app.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivenix.app.General
import com.brivenix.app.data.Look
import com.brivenix.app.data.dpx
import com.brivenix.app.domain.Item
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.IconLabel
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.bg
import com.brivenix.app.ui.common.muted
import com.brivenix.app.ui.detail.DetailScreen
import com.brivenix.app.ui.home.CenterFollow
import com.brivenix.app.ui.home.rowPadX

@Composable
private fun BoxWithConstraintsScope.CinemaView(
    items: List<Item>,
    focusKey: Int,
    requester: FocusRequester,
    browseState: BrowseState,
    detailList: List<Item>,
    onPlay: (Item, String, String, Long) -> Unit,
    onItemSelected: (Item) -> Unit,
    onSecondaryAction: (Item) -> Unit,
    listState: LazyListState,
) {
    // A zero or negative configured count falls back to 8 cards per row.
    val perRow = if (General.kinoPerRow > 0) General.kinoPerRow else 8
    // Poster size from the row width left per card, capped at 40% of the height
    val cardW = minOf(
        (maxWidth - rowPadX * 2 - dpx(20) * (perRow - 1)) / perRow * 1.5f,
        maxHeight * 0.40f,
    ).coerceAtLeast(dpx(160))
    // `cardH` equals the per-card slot width unless the height cap or the 160 floor applies. For
    // example, a slot of 200 gives `cardW` 300 and `cardH` 200.
    val cardH = cardW / 1.5f
    // The strip's height is `cardW` plus 56. The detail pane is moved by `slide`, which is 24 less
    // than the strip height.
    val strip = cardW + dpx(56)
    val slide = strip - dpx(24)
    // Re-created whenever `focusKey` changes, starting from the stored focus. With an empty list,
    // `max(-1, 0)` makes the range 0..0, so `coerceIn` never gets a lower bound above the upper
    // one.
    val focusState = remember(focusKey) { mutableIntStateOf(browseState.focused.coerceIn(0, kotlin.math.max(items.lastIndex, 0))) }
    val revealed = remember { mutableStateOf(false) }
    // Motion setting 0 jumps straight to the target, 1 animates over 300 ms, and any other value
    // over 480 ms.
    val progress = animateFloatAsState(
        targetValue = if (revealed.value) 1f else 0f,
        animationSpec = when (Look.motion) {
            0 -> snap()
            1 -> tween(300, easing = FastOutSlowInEasing)
            else -> tween(480, easing = FastOutSlowInEasing)
        },
        label = "cin",
    )
    val reqScope = rememberCoroutineScope()
    val selectedItem = remember { mutableStateOf<Item?>(null) }
    val activeIndex = focusState.intValue
    // Keyed on the focused index and the list, so each change cancels the running effect and
    // starts it again with the same shared state holders.
    LaunchedEffect(activeIndex, items) { cinemaViewEffect(items, revealed, focusState, selectedItem) }
    // Back is only intercepted while the detail is revealed. Otherwise it passes to outer
    // handlers.
    BackHandler(enabled = revealed.value) { restoreFocus(reqScope, revealed, requester) }
    val shown = selectedItem.value
    // Keying on the id discards the previous detail's remembered state when the selection changes.
    if (shown != null) key(shown.id) {
        Box(
            Modifier
                .fillMaxSize()
                .offset { detailOffset(slide, progress, this) }
                .onFocusChanged { onDetailFocus(revealed, it) },
        ) {
            DetailScreen(
                item = shown, all = detailList,
                onPlay = { title, url, pos -> playItem(onPlay, shown, title, url, pos) },
                onSelect = onItemSelected, onSecondary = onSecondaryAction, onClose = ::dismissDetail,
                standalone = true, visible = revealed.value, onLoaded = { focusDetail(reqScope, revealed, requester) },
                compact = revealed.value,
            )
        }
    }
    // The hint is removed from composition once the reveal is essentially complete.
    if (progress.value < 0.99f) {
        Row(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(end = dpx(28), bottom = dpx(18))
                .graphicsLayer { revealLayer(progress, this) }
                .clip(RoundedCornerShape(dpx(20)))
                .background(Tok.glass)
                .padding(horizontal = dpx(16), vertical = dpx(6)),
            horizontalArrangement = Arrangement.spacedBy(dpx(8)),
            verticalAlignment = Alignment.CenterVertically,
        ) { IconLabel(AIcon.Down, "Runter für Details und Abspielen", muted, 14.sp, iconSize = 16.dp, maxLines = 1) }
    }
    // Declared after the detail pane, so the strip draws over it and covers it until the offset
    // moves it away.
    Box(
        Modifier
            .fillMaxWidth()
            .height(strip)
            .offset { bannerOffset(strip, progress, this) }
            .background(bg),
    ) {
        val cinemaPageState = listState
        // Given the list state and the current focus index so the row can follow the focused card.
        CenterFollow(cinemaPageState, focusState.intValue)
        Box(Modifier.fillMaxSize()) {
        val contentPadding = PaddingValues(rowPadX, dpx(20))
        val arrangement = Arrangement.spacedBy(dpx(20))
        LazyRow(
            Modifier.fillMaxSize(), cinemaPageState, contentPadding,
            horizontalArrangement = arrangement, verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 1.5 ratio matches the factor used to derive `cardW` from `cardH` above.
            rowContent(items, focusState, browseState, requester, cardH, 1.5f, selectedItem, revealed, this)
        }}
    }
}

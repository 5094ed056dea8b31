/*
 * Draws the header above one search result row: a pill showing the result count, an accent bar and
 * the row title. Clicking the pill stores a key made of the current tab and the title in
 * PillMemory, then calls onAll. When this header is composed again and PillMemory still holds its
 * key, it puts focus back on the pill and clears the key. Pressing down on the pill sends focus to
 * the row's first card.
 */
package com.brivenix.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.NavState
import com.brivenix.app.ui.common.SmallPill
import com.brivenix.app.ui.common.accent1
import com.brivenix.app.ui.home.PillMemory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
private fun SearchRowHeader(
    title: String,
    count: Int,
    headerReq: FocusRequester,
    firstCard: FocusRequester,
    rowState: LazyListState,
    onAll: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Tab and title together form the key, so equal titles on different tabs don't match; tab "a"
    // and title "Movies" give "a|Movies".
    val key = NavState.tab + "|" + title
    // Nach Rueckkehr aus "Alle" den Fokus wieder auf diesen Header setzen
    LaunchedEffect(Unit) {
        // Only the header whose key matches restores focus; every other header leaves the stored
        // key alone.
        if (PillMemory.key != key) return@LaunchedEffect
        delay(250L)
        // runCatching absorbs the exception requestFocus throws when the pill's requester is not
        // attached yet.
        runCatching { headerReq.requestFocus() }
        // Clearing the key makes the restore happen once, so a later recomposition does not pull
        // focus back here.
        PillMemory.key = null
    }
    Row(
        Modifier.padding(start = DS.pageX, top = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SmallPill(
            "Alle $count",
            Modifier.focusRequester(headerReq).onPreviewKeyEvent { ev ->
                if (ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionDown) {
                    // A failed request means the card's requester is not attached, which the
                    // isFailure branch handles by scrolling first.
                    val moved = runCatching { firstCard.requestFocus() }
                    // Erste Karte noch nicht komponiert: Reihe an den Anfang scrollen, dann fokussieren
                    if (moved.isFailure) {
                        scope.launch {
                            rowState.scrollToItem(0)
                            runCatching { firstCard.requestFocus() }
                        }
                    }
                    // Returning true consumes the down key, so the default focus search does not
                    // also move focus.
                    true
                } else {
                    false
                }
            },
            icon = AIcon.Right,
        ) {
            // The key is stored before onAll runs, so it is already set when this header is
            // composed again later.
            PillMemory.key = key
            onAll()
        }
        Spacer(Modifier.width(16.dp))
        Box(
            Modifier.width(4.dp).height(22.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(accent1),
        )
        Spacer(Modifier.width(10.dp))
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

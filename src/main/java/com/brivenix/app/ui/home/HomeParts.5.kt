/*
 * Draws a row header for the home screen: a bold one-line title and, only when an onAll callback
 * is given, a focusable "Alle anzeigen" pill that calls it on click or OK. The pill handles D-pad
 * arrows itself before anything else sees them. Down goes to the row's first card. Up and Left go
 * to the given requesters, or to the focus manager's default search when none is given. Right
 * scrolls the page via LocalScrollTop and resets the row to item 0. On gaining focus, and after
 * Right, the pill uses its BringIntoViewRequester to bring itself back into view.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.brivenix.app.data.dpx
import com.brivenix.app.data.spx
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.DS
import com.brivenix.app.ui.common.Tok
import com.brivenix.app.ui.common.trackFocus
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reihen-Titel + optionale "Alle anzeigen"-Pille (nur mit [onAll]). Die Pille ist ueber
 * [linkReq] fokussierbar und klickbar (OK); Runter springt zu [firstCard], Hoch/Links zu
 * [upReq]/[leftReq]. [raw] wird an den Titeltext weitergereicht.
 *
 * Beim Fokuserhalt holt die Pille sich per [BringIntoViewRequester] ins Bild.
 */
@Composable
fun RowTitle(
    title: String,
    linkReq: FocusRequester?,
    firstCard: FocusRequester?,
    raw: Boolean = false,
    upReq: FocusRequester? = null,
    leftReq: FocusRequester? = null,
    rowState: LazyListState? = null,
    onAll: (() -> Unit)?,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = dpx(29), top = dpx(28), end = dpx(28)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all width the pill leaves, so a long title is cut with an
        // ellipsis instead of pushing the pill out of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = spx(25),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            raw = raw,
        )
        // The pill and all of its state exist only with onAll; without it linkReq, firstCard,
        // upReq, leftReq and rowState have no effect.
        if (onAll != null) {
            // Set from the focus callback and used to switch the pill's fill, text colour and icon
            // colour together.
            var hasFocus by remember { mutableStateOf(false) }
            // A corner size of 50 percent rounds both short ends fully, giving a pill outline.
            val pillShape = RoundedCornerShape(50)
            val scope = rememberCoroutineScope()
            val scrollTop = LocalScrollTop.current
            val bringRequester = remember { BringIntoViewRequester() }
            val density = LocalDensity.current
            val focusManager = LocalFocusManager.current
            // With a null linkReq the pill can still take focus through clickable, but no other
            // row can move focus to it directly.
            val baseMod = linkReq?.let { Modifier.focusRequester(it) } ?: Modifier

            // Remembered so the lambda is only rebuilt when scope, density or the requester
            // change; it records focus and, on gaining it, starts the reveal.
            val onFocusChanged = remember(scope, density, bringRequester) {
                { state: FocusState ->
                    hasFocus = state.hasFocus
                    if (state.hasFocus) {
                        scope.launch {
                            // The first request reveals the whole pill. After 16 ms a second
                            // request asks only for a 2-unit square at its top-left corner, so
                            // that corner stays visible even if the whole pill can't. runCatching
                            // lets the second request run even if the first throws.
                            delay(120)
                            runCatching { bringRequester.bringIntoView() }
                            delay(16)
                            runCatching {
                                val edge = with(density) { dpx(2).toPx() }
                                bringRequester.bringIntoView(Rect(0f, 0f, edge, edge))
                            }
                        }
                    }
                }
            }

            // Only KeyDown of the four arrows is consumed (returns true). Key-up events and all
            // other keys return false, so OK still reaches clickable and calls onAll.
            val onPill = remember(firstCard, scope, rowState, upReq, scrollTop, leftReq, focusManager, density, bringRequester) {
                { ev: KeyEvent ->
                    if (ev.type != KeyEventType.KeyDown) {
                        false
                    } else when (ev.key) {
                        // Down is consumed even when firstCard is null, so focus then stays on the
                        // pill.
                        Key.DirectionDown -> { runCatching { firstCard?.requestFocus() }; true }
                        // Up prefers the explicit requester. Without one, normal upward focus
                        // search picks the target.
                        Key.DirectionUp -> {
                            if (upReq != null) {
                                runCatching { upReq.requestFocus() }
                            } else {
                                focusManager.moveFocus(FocusDirection.Up)
                            }
                            true
                        }
                        // Left follows the same rule as Up.
                        Key.DirectionLeft -> {
                            if (leftReq != null) {
                                runCatching { leftReq.requestFocus() }
                            } else {
                                focusManager.moveFocus(FocusDirection.Left)
                            }
                            true
                        }
                        // Rechts: Seite nach oben und Reihe ganz nach links scrollen.
                        Key.DirectionRight -> {
                            // Right consumes the key but never moves focus. It scrolls the page
                            // first, then the row list to index 0, then shows the pill's corner
                            // again. Revealing last means both scrolls have already happened when
                            // it runs.
                            scope.launch {
                                // A null hook, the default when no host provides one, skips the
                                // page scroll.
                                runCatching { scrollTop?.invoke() }
                                runCatching { rowState?.scrollToItem(0) }
                                runCatching {
                                    val edge = with(density) { dpx(2).toPx() }
                                    bringRequester.bringIntoView(Rect(0f, 0f, edge, edge))
                                }
                            }
                            true
                        }
                        else -> false
                    }
                }
            }

            // Modifier order matters here. focusRequester comes first, so linkReq points at this
            // node. clip comes before background, so the focus fill follows the pill shape.
            // padding comes last, so the spacing sits inside the fill.
            Row(
                baseMod
                    .bringIntoViewRequester(bringRequester)
                    .clip(pillShape)
                    .background(if (hasFocus) DS.focusFill else Color.Transparent)
                    .onFocusChanged(onFocusChanged)
                    .onPreviewKeyEvent(onPill)
                    .trackFocus()
                    .clickable(onClick = onAll)
                    .padding(horizontal = dpx(10), vertical = dpx(4)),
                horizontalArrangement = Arrangement.spacedBy(dpx(10)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Text and icon both switch colour with hasFocus, so they stay readable on the
                // focus fill.
                Text(
                    "Alle anzeigen",
                    color = if (hasFocus) DS.focusInk else SoftInk,
                    fontSize = spx(16),
                )
                AppIcon(
                    AIcon.Right,
                    if (hasFocus) DS.focusInk else SoftInk,
                    size = dpx(15),
                )
            }
        }
    }
}

/** Gedaempfte Textfarbe (wirkt leiser als weiss). */
private val SoftInk = Tok.textLow

/** Host-Hook: scrollt die Seite nach oben. */
val LocalScrollTop = androidx.compose.runtime.compositionLocalOf<(suspend () -> Unit)?> { null }

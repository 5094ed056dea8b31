/*
 * Draws one focusable channel card for the home screen. The card loads the channel's EPG
 * asynchronously, keyed by the item id, and picks the running entry. It shows a logo or a short
 * text fallback, the channel title, a JETZT badge, the time range with its duration, the
 * description and a bar for elapsed airtime. A single focus flag drives the scale animation, glow,
 * background and border together. Passing a reorder list switches the key handling from toggling
 * the favourite to opening a reorder menu, and also applies followFav to the card.
 */
package com.brivenix.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.brivenix.app.data.dpx
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.FavReorderMenu
import com.brivenix.app.ui.common.favKeys
import com.brivenix.app.ui.common.focusGlow
import com.brivenix.app.ui.common.followFav
import com.brivenix.app.ui.common.menuKeys
import com.brivenix.app.ui.common.toggleFav
import com.brivenix.app.ui.common.trackFocus

/**
 * Opaque dark background used whenever the card is not focused.
 */
private val CardBg = androidx.compose.ui.graphics.Color(0xFF141418)

/**
 * Border colour for the unfocused state, drawn at 1 dp; focus switches it to white at 3 dp.
 */
private val CardLine = com.brivenix.app.ui.common.Tok.line

/** Kanal-Detailkarte: Logo, Titel, JETZT-Sendung samt Zeit,
 *  Dauer, Beschreibung und Fortschrittsbalken. */
@androidx.compose.runtime.Composable
fun ChannelDetailCard(
    item: Item,
    modifier: androidx.compose.ui.Modifier,
    reorder: List<Item>? = null,
    onClick: () -> Unit,
) {
    // Needed only in the non-reorder branch, where the favourite key toggles the favourite through
    // the context.
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Set solely by onFocusChanged below, and read by scale, glow, background and border, so all
    // four switch together.
    var focused by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    // Both menuKeys callbacks set this to true, and the menu's dismiss lambda resets it; it has no
    // effect without a reorder list.
    var menuOpen by androidx.compose.runtime.remember {
        androidx.compose.runtime.mutableStateOf(false)
    }
    // Animates towards focusScale(1.04f) while focused and back to 1 otherwise, so focus changes
    // grow and shrink smoothly instead of jumping.
    val sc by androidx.compose.animation.core.animateFloatAsState(
        if (focused) com.brivenix.app.data.focusScale(1.04f) else 1f,
        label = "chd",
    )
    // One shape instance is shared by glow, clip and border so their rounded corners line up
    // exactly.
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dpx())
    // Aktuelles EPG des Kanals laden
    val list by androidx.compose.runtime.produceState<List<EpgEntry>?>(
        null,
        item.id,
    ) {
        // produceState restarts this block when item.id changes. Its initial null means "still
        // loading", which the title line below treats differently from a loaded list with no
        // current entry.
        value = com.brivenix.app.data.Epg.now(item)
    }
    // Stays null both while loading and when the loaded list has no running entry; every section
    // that needs it checks for null.
    val now = list?.let { com.brivenix.app.data.Epg.current(it) }
    // Modifier order matters here: clip comes before background so the fill is rounded, and
    // padding comes last so it only insets the content while the whole card stays clickable.
    androidx.compose.foundation.layout.Column(
        modifier = modifier
            .then(
                if (reorder != null) Modifier.followFav(item.id)
                else androidx.compose.ui.Modifier,
            )
            .height(172.dpx())
            .graphicsLayer {
                // graphicsLayer scaling changes only drawing, not layout, so a focused card grows
                // without pushing its neighbours.
                scaleX = sc
                scaleY = sc
            }
            .focusGlow(
                focused,
                shape,
            )
            .clip(shape)
            .background(
                if (focused) com.brivenix.app.ui.common.Tok.cardFocus
                else CardBg,
            )
            .border(
                if (focused) 3.dp else 1.dp,
                if (focused) androidx.compose.ui.graphics.Color.White else CardLine,
                shape,
            )
            .onFocusChanged { focused = it.isFocused }
            .trackFocus()
            .then(
                when {
                    // Both key callbacks open the same menu; with a reorder list, these keys never
                    // toggle the favourite.
                    reorder != null -> Modifier.menuKeys(
                        {
                            menuOpen =
                                true
                        },
                        {
                            menuOpen =
                                true
                        },
                    )

                    else -> Modifier.favKeys { ctx.toggleFav(item.id) }
                },
            )
            .clickable(
                onClick = onClick,
            )
            .padding(16.dpx()),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
    ) {
        // Checking reorder again lets the compiler smart-cast it to non-null for FavReorderMenu.
        if (menuOpen && reorder != null) {
            FavReorderMenu(
                item,
                reorder,
            ) { menuOpen = false }
        }
        // weight(1f) gives this row all the height of the fixed 172-unit card that the progress
        // bar does not use.
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .weight(1f),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(16.dpx()),
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // 78-unit tile with 8 units of inner padding, holding either the logo or the fallback
            // letters.
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .size(78.dpx())
                    .clip(
                        androidx.compose.foundation.shape.RoundedCornerShape(10.dpx()),
                    )
                    .background(androidx.compose.ui.graphics.Color(0x1FFFFFFF))
                    .padding(8.dpx()),
                contentAlignment = androidx.compose.ui.Alignment.Center,
            ) {
                // A null logo falls back to text initials instead of an empty image.
                if (item.logo != null) {
                    coil.compose.AsyncImage(
                        model = item.logo,
                        contentDescription = item.title,
                        modifier = androidx.compose.ui.Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Fit,
                    )
                } else {
                    // Uses the first three characters in upper case, so "arte" becomes "ART";
                    // shorter titles are used whole.
                    Text(
                        item.title
                            .take(3)
                            .uppercase(),
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 22.spx(),
                        fontWeight =
                        androidx.compose.ui.text.font.FontWeight.ExtraBold,
                        raw = true,
                    )
                }
            }
            // Takes all the width to the right of the logo tile.
            androidx.compose.foundation.layout.Column(
                modifier =
                androidx.compose.ui.Modifier
                    .weight(
                        1f,
                    ),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dpx()),
            ) {
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dpx()),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // weight(1f, false) lets a long title shrink and ellipsize so the badge keeps
                    // its room, without stretching short titles.
                    Text(
                        item.title,
                        modifier = androidx.compose.ui.Modifier
                            .weight(
                                1f,
                                false,
                            ),
                        color =
                        com.brivenix.app.ui.common.Tok
                            .textLow,
                        fontSize = 15.spx(),
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow
                            .Ellipsis,
                        raw = true,
                    )
                    // The badge appears only when an entry is currently running.
                    if (now != null) {
                        Text(
                            "JETZT",
                            modifier = androidx.compose.ui.Modifier
                                .clip(
                                    androidx.compose.foundation.shape.RoundedCornerShape(
                                        4.dpx(),
                                    ),
                                ).background(
                                    com.brivenix.app.ui.common.accent1,
                                ).padding(
                                    horizontal = 6.dpx(),
                                    vertical = 1.dpx(),
                                ),
                            color = com.brivenix.app.ui.common.onAccent,
                            fontSize = 11.spx(),
                            fontWeight =
                            androidx.compose.ui.text.font.FontWeight.ExtraBold,
                        )
                    }
                }
                // Shows an empty string while loading, and the German "no programme" notice only
                // after a list without a running entry has loaded.
                Text(
                    now?.title ?: if (list == null) "" else "Kein Programm verfügbar",
                    color = androidx.compose.ui.graphics.Color.White,
                    fontSize = 21.spx(),
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    raw = true,
                )
                if (now != null) {
                    // start and end are treated as epoch seconds, so the duration in minutes uses
                    // integer division: 5400 s gives "90 Min", and 3599 s gives "59 Min".
                    Text(
                        "${hhmm(now.start)} – ${hhmm(now.end)}  ·  ${(now.end - now.start) / 60} Min",
                        color =
                        com.brivenix.app.ui.common.Tok
                            .textLow,
                        fontSize = 14.spx(),
                        maxLines = 1,
                        raw = true,
                    )
                }
                // Blank descriptions are skipped so no empty two-line gap is reserved.
                if (now != null && now.desc.isNotBlank()) {
                    Text(
                        now.desc,
                        color =
                        com.brivenix.app.ui.common.Tok
                            .textMid,
                        fontSize = 15.spx(),
                        lineHeight = 20.spx(),
                        maxLines = 2,
                        overflow = androidx.compose.ui.text.style.TextOverflow
                            .Ellipsis,
                        raw = true,
                    )
                }
            }
        }
        // Anteil der bereits gelaufenen Sendezeit
        val prog = now?.let {
            (
                (
                    System.currentTimeMillis() /
                        1000
                    ) - it.start
                ).toFloat() / (it.end - it.start).coerceAtLeast(1L)
        } ?: 0f
        // Track of the progress bar: a 4-unit pill in translucent white. With no running entry it
        // stays empty because prog is 0.
        androidx.compose.foundation.layout.Box(
            modifier = androidx.compose.ui.Modifier
                .padding(top = 10.dpx())
                .fillMaxWidth()
                .height(4.dpx())
                .clip(
                    androidx.compose.foundation.shape.RoundedCornerShape(50),
                ).background(androidx.compose.ui.graphics.Color(0x26FFFFFF)),
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            // The fill width is the elapsed fraction, taken from the clock at composition time.
            // With start 1000, end 4600 and now 2800, prog is 1800/3600 = 0.5, so the fill covers
            // half the width. Before the start the value is negative and clamps to 0; after the
            // end it exceeds 1 and clamps to full. coerceAtLeast(1) keeps zero-length entries from
            // dividing by zero.
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth(prog.coerceIn(0f, 1f))
                    .fillMaxHeight()
                    .background(com.brivenix.app.ui.common.accent1),
            )
        }
    }
}

/*
 * Draws the top header row of the screens: a search pill, optional navigation tabs, a playlist
 * control, a clock and a back-home pill, read left to right. Visibility and state come from shared
 * objects rather than parameters: PlaylistStore decides which playlist control appears, General
 * decides the clock and its format, and HeaderFocus carries the focus requesters and the id of the
 * tab to refocus after a screen switch. The helper composables each keep their own focus flag from
 * onFocusChanged and swap to the focus colors while focused. The popups (view options,
 * notifications, playlist picker) open on a remembered boolean and close by resetting it.
 */
package com.brivenix.app.ui.common

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.brivenix.app.General
import com.brivenix.app.R
import com.brivenix.app.Reminders
import com.brivenix.app.data.AppUpdate
import com.brivenix.app.data.AreaSource
import com.brivenix.app.data.NewEpisodes
import com.brivenix.app.data.PlaylistStore
import com.brivenix.app.data.dayLabel
import com.brivenix.app.data.dpx
import com.brivenix.app.data.focusScale
import com.brivenix.app.data.hhmm
import com.brivenix.app.data.spx
import com.brivenix.app.domain.NewEpisodeLogic
import com.brivenix.app.domain.Reminder
import com.brivenix.app.i18n.Lang
import com.brivenix.app.i18n.Text
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/* Header bar: search pill, optional tabs, playlist selector, clock and
 * the back-home pill. */
@Composable
fun HeaderBar(
    modifier: Modifier,
    onSearch: () -> Unit,
    onReminder: (Reminder) -> Unit,
    onProfile: () -> Unit,
    onNewEpisode: (String) -> Unit = {},
    /** Tabs shown next to the search field; empty = none. */
    tabs: List<HeaderTab> = emptyList(),
    showView: Boolean = false,
    /** The first tab takes the content-entry requester when true, the
     *  header's own first-tab requester otherwise. */
    firstIsContent: Boolean = false,
    /** 1..2 show the per-section playlist pill; other values the playlist
     *  switch button. */
    areaTab: Int = -1,
) {
    // Everything sits in one fixed-height row; the weighted Spacer further down takes all leftover
    // width, so the tabs stay next to the search pill and the playlist, clock and back-home
    // controls are pushed to the right edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 38.dpx(), top = 14.dpx(), end = 36.dpx())
            .height(52.dpx()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Wide search pill without tabs, narrower next to the tabs so they all fit.
        SearchPill(width = if (tabs.isEmpty()) 467 else 330, onClick = onSearch)
        // With an empty tab list neither the gap nor the inner Row is composed, so the wide search
        // pill is followed directly by the flexible space.
        if (tabs.isNotEmpty()) {
            Spacer(Modifier.width(22.dpx()))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dpx()),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tabs after the first get null and fall back to a requester of their own inside
                // NavTab.
                tabs.forEachIndexed { i, t ->
                    // Only the first tab carries a shared requester.
                    NavTab(t, if (i == 0) (if (firstIsContent) ContentFocus.req else HeaderFocus.firstTab) else null)
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // With zero or one playlist there is nothing to choose, so neither playlist control nor
        // its trailing gap is shown.
        if (PlaylistStore.lists.size > 1) {
            if (areaTab in 1..2) {
                AreaPlaylistPill(areaTab)
            } else PlaylistSwitchButton()
            Spacer(Modifier.width(14.dpx()))
        }
        // The clock is read from General on every recomposition, so changing that setting takes
        // effect the next time the header is recomposed.
        if (General.showClock) {
            ClockPill()
            Spacer(Modifier.width(14.dpx()))
        }
        // The focusRequester lets other code move focus here through HeaderFocus.profile.
        // Incrementing AppNav.homeSignal gives every press a fresh value, so pressing twice in a
        // row is still a change.
        PillButton(
            stringResource(R.string.nov_back_home),
            modifier = Modifier.focusRequester(HeaderFocus.profile),
            onClick = {
                AppNav.homeSignal++
            },
        )
    }
}

@Composable
private fun SearchPill(width: Int, onClick: () -> Unit) {
    // Focus flag for this pill; it switches both the fill and the border and the icon and hint
    // text colors.
    var f by remember { mutableStateOf(false) }
    // clip comes before background so the fill is rounded. onFocusChanged sits before clickable,
    // whose focus state it observes.
    Row(
        modifier = Modifier
            .width(width.dpx())
            .height(50.dpx())
            .clip(RoundedCornerShape(50))
            .background(if (f) DS.focusFill else Color(0xCC0E0E12))
            .border(1.dp, if (f) DS.focusFill else Color(0x33FFFFFF), RoundedCornerShape(50))
            .onFocusChanged { f = it.isFocused }
            .trackFocus()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dpx()),
        horizontalArrangement = Arrangement.spacedBy(14.dpx()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MenuIcon(4, if (f) DS.focusInk else Color(0xFFD0D0D6), Modifier.size(22.dpx()))
        Text("Suche nach Sendern, Filmen, Serien …", color = if (f) DS.focusInk else Tok.textLow, fontSize = 16.spx(), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Header tab: icon + label; focused = focus fill with ink-colored content.
 * Uses the handed-in requester or its own.
 */
@Composable
private fun NavTab(tab: HeaderTab, requester: FocusRequester?) {
    var f by remember { mutableStateOf(false) }
    // Focus pop.
    val scale by animateFloatAsState(if (f) focusScale(1.05f) else 1f, label = "navtab")
    val shape = RoundedCornerShape(50)
    // Fallback requester for tabs without a handed-in one.
    val owner = remember { FocusRequester() }
    val req = requester ?: owner
    // Take the focus back when this tab was the one clicked before the
    // screen switch.
    LaunchedEffect(Unit) {
        // Only the tab whose id was stored on click continues. Clearing returnTo at once means the
        // focus is restored a single time, even if the effect runs again later.
        if (HeaderFocus.returnTo != tab.id) return@LaunchedEffect
        HeaderFocus.returnTo = null
        // Retry up to 4 s while the new screen's content is still building.
        repeat(40) {
            delay(100)
            if (runCatching { req.requestFocus() }.getOrDefault(false)) return@LaunchedEffect
        }
    }
    Row(
        modifier = Modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .height(44.dpx())
            .clip(shape)
            .background(if (f) DS.focusFill else Color(0x14FFFFFF))
            .onFocusChanged { f = it.isFocused }
            .trackFocus(req)
            .clickable { HeaderFocus.returnTo = tab.id; tab.onClick() }
            .padding(horizontal = 18.dpx()),
        horizontalArrangement = Arrangement.spacedBy(9.dpx()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(tab.icon, if (f) DS.focusInk else Color(0xFFD8D8DE), size = 18.dpx())
        Text(tab.label, color = if (f) DS.focusInk else Color.White, fontSize = 16.spx(), fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Round header button: icon and its [word] in a pill, focused = focus fill + ink content;
 *  [extra] is drawn on top of the icon (e.g. a badge dot). */
@Composable
private fun RoundHeaderButton(
    icon: AIcon,
    word: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    var f by remember { mutableStateOf(false) }
    // A 48-unit high pill; the caller's modifier is applied first, so a focusRequester passed in
    // attaches to this same focusable row.
    Row(
        modifier = modifier
            .height(48.dpx())
            .clip(CircleShape)
            .background(if (f) DS.focusFill else Tok.glass)
            .border(1.dp, if (f) DS.focusFill else Color(0x26FFFFFF), CircleShape)
            .onFocusChanged { f = it.isFocused }
            .trackFocus()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dpx()),
        horizontalArrangement = Arrangement.spacedBy(8.dpx()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.Center) {
            AppIcon(icon, if (f) DS.focusInk else Color.White, size = 22.dpx())
            // Composed after the icon inside the Box, so the extra content is drawn above it.
            extra()
        }
        Text(word, color = if (f) DS.focusInk else Color.White, fontSize = 15.spx(), fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** "View" button: size/artwork/preview/text-scale options in a popup. */
@Composable
private fun ViewButton() {
    val ctx = LocalContext.current
    // When open becomes false, the whole popup branch leaves the composition, including its
    // requester and effect.
    var open by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        RoundHeaderButton(AIcon.Sliders, "Ansicht", onClick = { open = true })
        if (open) {
            // Focus only when the popup opens.
            val grab = remember { FocusRequester() }
            LaunchedEffect(Unit) { runCatching { grab.requestFocus() } }
            // A focusable popup keeps D-pad focus inside it; dismissing it only resets open.
            Popup(alignment = Alignment.TopEnd, offset = IntOffset(0, 140), onDismissRequest = { open = false }, properties = PopupProperties(focusable = true)) {
                Column(
                    Modifier.width(600.dpx()).clip(RoundedCornerShape(16.dpx())).background(Color(0xF5141418)).border(1.dp, Color(0x26FFFFFF), RoundedCornerShape(16.dpx())).padding(22.dpx()),
                    verticalArrangement = Arrangement.spacedBy(14.dpx()), horizontalAlignment = Alignment.Start,
                ) {
                    Text("Ansicht", color = Color.White, fontSize = 20.spx(), fontWeight = FontWeight.Bold)
                    Text("Kartengröße", color = muted, fontSize = 14.spx())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dpx()), verticalAlignment = Alignment.Top) {
                        listOf("Klein", "Normal", "Groß").forEachIndexed { i, label ->
                            val sel = General.cardSize == i
                            // The selected size chip takes the opening focus.
                            ChoiceChip(label, sel, Modifier.then(if (i == General.cardSize) Modifier.focusRequester(grab) else Modifier)) { General.setCardView(ctx, i, General.cardArt) }
                        }
                    }
                    Text("Bilder bei Filmen und Serien", color = muted, fontSize = 14.spx())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dpx()), verticalAlignment = Alignment.Top) {
                        listOf("Cover", "Szenenbild").forEachIndexed { i, label ->
                            val sel = General.cardArt == i
                            // The counterpart of the size row: it passes the current cardSize and
                            // changes only the artwork index.
                            ChoiceChip(label, sel, Modifier) { General.setCardView(ctx, General.cardSize, i) }
                        }
                    }
                    Text("Vorschau beim Markieren", color = muted, fontSize = 14.spx())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dpx()), verticalAlignment = Alignment.Top) {
                        listOf("Infos auf dem Poster", "Breites Szenenbild").forEachIndexed { i, label ->
                            val sel = General.previewStyle == i
                            ChoiceChip(label, sel, Modifier) { General.setPreviewStyle(ctx, i) }
                        }
                    }
                    Text("Schriftgröße (gilt für die ganze App)", color = muted, fontSize = 14.spx())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dpx()), verticalAlignment = Alignment.Top) {
                        // The chips follow General.TEXT_SCALES, so their number and labels match
                        // that list, and the index picked goes to setTextScale.
                        General.TEXT_SCALES.forEachIndexed { i, label ->
                            val sel = General.textScaleIdx == i
                            ChoiceChip(label, sel, Modifier) { General.setTextScale(ctx, i) }
                        }
                    }
                    Text("Zurück schließt dieses Fenster", color = muted, fontSize = 13.spx())
                }
            }
        }
    }
}

// Selectable chip: selected = accent tint + border + check, focused = focus fill.
@Composable
private fun ChoiceChip(label: String, sel: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Unlike the header buttons, this chip does not call trackFocus; it only keeps its own focus
    // flag.
    var f by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .height(42.dpx())
            .clip(shape)
            .background(if (f) DS.focusFill else if (sel) accent1.copy(alpha = 0.22f) else Color(0x1AFFFFFF))
            .border(1.dp, if (f) DS.focusFill else if (sel) accent1 else Color.Transparent, shape)
            .onFocusChanged { f = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dpx()),
        horizontalArrangement = Arrangement.spacedBy(8.dpx()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (sel) AppIcon(AIcon.Check, if (f) DS.focusInk else accent1, size = 16.dpx())
        Text(label, color = if (f) DS.focusInk else Color.White, fontSize = 15.spx(), fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** Bell with a dot when there are notifications; the popup lists the app
 *  update, new episodes and reminders. */
@Composable
private fun BellButton(
    onReminder: (com.brivenix.app.domain.Reminder) -> Unit,
    onNewEpisode: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf("") }
    // Reminders are sorted by start time and new episodes are copied with toList. The list indices
    // used in the click callback then refer to these snapshots, not to the live collections.
    val list = Reminders.list.sortedBy { it.start }
    val newEpisodes = NewEpisodes.list.toList()
    // Available app update, if any.
    val update = AppUpdate.available
    Box(contentAlignment = Alignment.TopStart) {
        RoundHeaderButton(AIcon.Bell, "Benachrichtigungen", onClick = { open = true }) {
            // The dot appears if any of the three sources is non-empty; the red tone wins as soon
            // as an update or a new episode exists.
            if (list.isNotEmpty() || newEpisodes.isNotEmpty() || update != null) {
                // New episodes/update → red dot; reminders alone keep the accent tone.
                val dot = if (newEpisodes.isNotEmpty() || update != null) Color(0xFFFF5A5F) else accent1
                Box(Modifier.padding(start = 22.dpx(), bottom = 22.dpx()).size(9.dpx()).clip(CircleShape).background(dot))
            }
        }
        if (open) {
            if (list.isEmpty() && newEpisodes.isEmpty() && update == null) {
                // With nothing to show, a single disabled-looking entry appears, and both the
                // dismiss and the select callbacks just close the popup.
                OptionPopup(listOf("Keine Benachrichtigungen"), -1, { open = false }, listOf(AIcon.BellOff), { open = false })
            } else {
                // Update row (if available) first, then new-episode
                // rows, then the reminders. Order = index mapping in the
                // click callback below.
                val updateLabel =
                    update?.let { Lang.tr("Update verfügbar: Version {0}").replace("{0}", it.name) + if (note.isNotEmpty()) "  ·  ${Lang.tr(note)}" else "" }
                val episodeLabels = newEpisodes.map { it.title + "  ·  " + Lang.tr(NewEpisodeLogic.text(it)) }
                // Example: an update, 2 new episodes and 3 reminders give indices 0 for the
                // update, 1–2 for the episodes and 3–5 for the reminders.
                val entries = listOfNotNull(updateLabel) + episodeLabels + list.map {
                    dayLabel(it.start) + "  " + hhmm(it.start) + "  ·  " + it.title + "  ·  " + it.chTitle
                }
                val icons = listOfNotNull(updateLabel?.let { AIcon.Sparkle }) +
                    newEpisodes.map { AIcon.Sparkle } + list.map { AIcon.Bell }
                OptionPopup(entries, -1, { open = false }, icons, { idx ->
                    open = false
                    // The same update value decides both the row layout and this check, so index 0
                    // is the update only when that row exists.
                    if (update != null && idx == 0) {
                        scope.launch { loadUpdate(ctx, update) { s -> note = s } }
                        Toast.makeText(ctx, Lang.tr("Update wird geladen …"), Toast.LENGTH_SHORT).show()
                    } else {
                        // In the example above, idx 4 gives after = 3, which is not below 2, so
                        // the reminder index is 4 − 1 − 2 = 1.
                        val after = idx - listOfNotNull(updateLabel).size
                        if (after < newEpisodes.size) onNewEpisode(newEpisodes[after].id)
                        else onReminder(list[idx - listOfNotNull(updateLabel).size - newEpisodes.size])
                    }
                })
            }
        }
    }
}

/** Clock pill: time + weekday/date under it (app timezone). */
@Composable
private fun ClockPill() {
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) {
        // The delay wakes the loop about 50 ms after the next whole minute. With now % 60 000 = 59
        // 000, it waits 1 050 ms. The margin makes sure the time read after waking is already in
        // the new minute.
        while (true) { now = System.currentTimeMillis(); delay(60_050L - now % 60_000L) }
    }
    val o = General.timeFmt
    // timeFmt 1 forces 24-hour time, 2 forces 12-hour time with AM/PM, and any other value follows
    // General.sys24.
    val m = if (o == 1) true else if (o == 2) false else General.sys24
    val pat = if (m) "HH:mm" else "h:mm a"
    // Both formatters are rebuilt on every recomposition with the first configured locale and
    // General.zone(), so a change of locale or zone is picked up on the next minute tick.
    val tf = SimpleDateFormat(pat, LocalConfiguration.current.locales[0]).apply { timeZone = General.zone() }
    val df = SimpleDateFormat("EEE, d. MMM", LocalConfiguration.current.locales[0]).apply { timeZone = General.zone() }
    Column(horizontalAlignment = Alignment.End) {
        Text(tf.format(Date(now)), color = Color.White, fontSize = 20.spx(), fontWeight = FontWeight.SemiBold, maxLines = 1, noTranslate = true)
        Text(df.format(Date(now)), color = Tok.textLow, fontSize = 12.spx(), maxLines = 1, noTranslate = true)
    }
}

/** Per-section playlist pill: picks the playlist this section shows;
 *  when merging, "All Playlists" clears the section's pin. */
@Composable
private fun AreaPlaylistPill(tab: Int) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val lists = PlaylistStore.lists.toList()
    // Merging applies only when there is more than one source name. Then row 0 is "All Playlists",
    // and prefix shifts every playlist row down by one.
    val mergeAll = PlaylistStore.sourceNames.size > 1
    // Pinned source of this section when merging; -1 = "All Playlists".
    val area = if (mergeAll) AreaSource.get(tab) else -1
    val prefix = if (mergeAll) 1 else 0
    val labels = (if (mergeAll) listOf(Lang.tr("Alle Playlists")) else emptyList()) + lists.map { it.name }
    // Example, merging with the section pinned to source 2: if list 1 has shownIndex 2, selected
    // is 1 + 1 = 2. Without a match, the active playlist plus prefix is used. Without merging, the
    // target is the list shown as 0.
    val selected = if (!mergeAll || area >= 0) {
        val target = if (mergeAll) area else 0
        (lists.indices.firstOrNull { PlaylistStore.shownIndex(it) == target } ?: PlaylistStore.active) + prefix
    } else 0
    // An index outside the labels, possible when the active index is out of range, leaves the pill
    // text empty instead of throwing.
    val label = if (selected in labels.indices) labels[selected] else ""
    DropdownPill(
        "Playlist",
        label,
        labels,
        selected,
        active = mergeAll && area >= 0,
        icon = FIcon.Grid,
        onSelect = { i ->
            if (mergeAll && i == 0) AreaSource.set(tab, -1)
            else {
                // The row index minus prefix is the position in PlaylistStore.lists. A
                // non-negative shownIndex means this list is already shown: it is pinned when
                // merging and nothing happens otherwise. A negative value clears the pin and loads
                // the list in the coroutine scope.
                val list = i - prefix
                val id = PlaylistStore.shownIndex(list)
                if (id >= 0) {
                    if (mergeAll) AreaSource.set(tab, id)
                } else { AreaSource.set(tab, -1); scope.launch { loadPlaylist(ctx, list) } }
            }
        },
    )
}

/** Playlist picker button: opens at the active playlist; picking another
 *  one switches to it. */
@Composable
private fun PlaylistSwitchButton() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var open by remember { mutableStateOf(false) }
    val lists = PlaylistStore.lists.toList()
    Box(contentAlignment = Alignment.TopStart) {
        RoundHeaderButton(AIcon.Download, "Playlist", onClick = { open = true })
        if (open) {
            // The popup opens with the active playlist selected. Picking that same entry only
            // closes it; any other index calls switchPlaylist in the coroutine scope.
            OptionPopup(lists.map { it.name }, PlaylistStore.active, { open = false }) { idx ->
                open = false
                if (idx != PlaylistStore.active) scope.launch { switchPlaylist(ctx, idx) }
            }
        }
    }
}

/** Profile button: person icon and its word. */
@Composable
private fun ProfileCircle(onClick: () -> Unit) {
    // Uses the same HeaderFocus.profile requester as the back-home pill, so focus moves aimed at
    // that requester land on whichever of the two is composed.
    RoundHeaderButton(
        AIcon.Person,
        "Profile",
        Modifier.focusRequester(HeaderFocus.profile),
        onClick,
    )
}

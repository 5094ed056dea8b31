/*
 * The player's programme guide, built from the Guide* pieces: the categories on the left (the
 * playing list first, then the playlist's groups), a grid of channel rows whose programmes stand
 * in a time window of GuidePrefs' zoom, and the settled programme's details on top. The window
 * starts an hour before the current hour, so the last programmes (catch-up) are in view; Left and
 * Right in a row step through its programmes and shift the window, the media keys jump a day.
 * OK on a running programme plays the channel, on a past one with catch-up its recording, on a
 * later one offers „Erinnern“ (or taking the reminder away again, through Reminders.toggle). The
 * channels' guides are loaded in chunks, nearest to the current row first. GuideRow and
 * GuideCatRow draw the rows the pieces lay out.
 */
package com.brivenix.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivenix.app.Reminders
import com.brivenix.app.data.Catchup
import com.brivenix.app.data.Epg
import com.brivenix.app.data.EpgFull
import com.brivenix.app.data.PT
import com.brivenix.app.data.hhmm
import com.brivenix.app.domain.EpgEntry
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Reminder
import com.brivenix.app.i18n.Text
import com.brivenix.app.ui.common.AIcon
import com.brivenix.app.ui.common.AppIcon
import com.brivenix.app.ui.common.FilterPill
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/** Sichtbare Minuten je Zoomstufe (GuidePrefs.zoom 0..2) und Zeilenhöhen je GuidePrefs.rowSize. */
private val GUIDE_SPANS = listOf(60, 90, 120)
private val GUIDE_ROWS = listOf(56, 68, 84)
/**
 * Width of the channel-name cell; the grid subtracts it when working out dp per minute, and the
 * time ruler starts after it, so both shift together if it changes.
 */
private val CELL_W = 180.dp
/** So weit reicht das Fenster zurück (Archiv) und nach vorn, in Sekunden. */
private const val GUIDE_BACK = 7 * 86_400L
/**
 * Passed along with base and minStart as the forward limit of the window, so scrolling ahead stops
 * about two days after the resting window start.
 */
private const val GUIDE_AHEAD = 2 * 86_400L

/** Beginn des Fensters in Ruhe: eine Stunde vor der laufenden Stunde (EPG-Sekunden). */
private fun guideBase(nowSec: Long) = nowSec / 3600 * 3600 - 3600

/** Liest den Fensterbeginn (-1 = in Ruhe), vom Guide für seine Zeilen gesetzt. */
private val LocalGuideWin = compositionLocalOf<() -> Long> { { -1L } }
/** OK auf einer späteren Sendung: der Guide bietet „Erinnern“ an. */
private val LocalGuideRemind = compositionLocalOf<(EpgEntry, Item) -> Unit> { { _, _ -> } }


/** Eine Kategorie des Guides; Rechts geht ins Raster, Links schließt. */
@Composable
internal fun GuideCatRow(
    cat: GuideCat, isSelected: Boolean, reqModifier: Modifier,
    onSelect: () -> Unit, onClose: () -> Unit, onFocus: () -> Unit,
) {
    // Focusing a category selects it at once through onSelect, so moving up and down switches the
    // grid's category without OK; blank group names show as "Ohne Gruppe" and the trailing number
    // is the channel count.
    PPanelRow(
        cat.name.ifBlank { "Ohne Gruppe" }, isSelected,
        reqModifier.onFocusChanged { if (it.isFocused) onSelect() }.onKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
            // Only KeyDown is handled; key-up events return false and pass on.
            when (e.key) {
                // Right consumes the key; OK reaches the same onFocus through onClick, so both
                // enter the grid.
                Key.DirectionRight -> { onFocus(); true }
                Key.DirectionLeft -> { onClose(); true }
                else -> false
            }
        },
        trailing = "${cat.items.size}", dense = true, onClick = onFocus,
    )
}

/** Eine Zeile des Rasters: die Senderzelle, dann die Sendungen im Fenster. */
@Composable
internal fun GuideRow(
    ch: Item, on: Boolean, resetWin: () -> Unit, spanMin: Int, dpm: Float, now: Long, rowH: Dp, hidePast: Boolean,
    req: FocusRequester, showInfo: (EpgEntry?) -> Unit, clamp: (EpgEntry) -> Unit, jumpToRow: (Boolean) -> Unit,
    moveFocus: (String?, Boolean) -> Unit, closeGuide: () -> Unit, archive: (Long) -> Unit, pickIn: () -> Unit,
) {
    // Starts from the cached guide (or empty) so the row draws at once, then replaces it with the
    // full load; if the load throws, the current value stays. Keyed on ch, so a reused row
    // reloads.
    val entries by produceState(EpgFull.peek(ch).orEmpty(), ch) { value = runCatching { EpgFull.get(ch) }.getOrElse { value } }
    // -1 from the overlay means the window is at rest, which the row computes the same way as the
    // overlay's base: at 10:25 the window starts at 09:00.
    val win = LocalGuideWin.current().let { if (it < 0) guideBase(now) else it }
    // With 90 minutes visible and the window at 09:00, end is 10:30.
    val end = win + spanMin * 60L
    // list also goes to the key handler, so stepping through programmes sees the same filtered set
    // as the blocks.
    val list = if (hidePast) entries.filter { it.end > now } else entries
    // Overlap test is half-open: a programme ending exactly at win or starting exactly at end is
    // not drawn.
    val shown = list.filter { it.end > win && it.start < end }
    val hasArchive = Catchup.has(ch)
    val remind = LocalGuideRemind.current
    // One FocusRequester per programme start, kept per channel across recompositions; the start
    // time is the identity, so two entries with the same start share one requester.
    val blockReqs = remember(ch) { HashMap<Long, FocusRequester>() }
    val scope = rememberCoroutineScope()
    var cellFocused by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().height(rowH), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(
            Modifier.width(CELL_W).fillMaxHeight()
                .focusRequester(req)
                .onFocusChanged {
                    // Drives the white background and dark ink of the cell.
                    cellFocused = it.isFocused
                    jumpToRow(it.isFocused)
                    // Focusing the cell puts the window back at rest and shows the programme
                    // running now, taken from all entries rather than the filtered list.
                    if (it.isFocused) { resetWin(); showInfo(Epg.current(entries)) }
                }
                .onKeyEvent { e ->
                    if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                    when (e.key) {
                        // Links: zu den Kategorien (die Zeile bleibt gemerkt), sonst schließen.
                        Key.DirectionLeft -> { moveFocus(ch.id, true); closeGuide(); true }
                        // Right focuses the first visible programme; runCatching covers a
                        // requester not yet attached. The key is consumed even when nothing is
                        // shown, so focus stays in the cell.
                        Key.DirectionRight -> { shown.firstOrNull()?.let { runCatching { blockReqs[it.start]?.requestFocus() } }; true }
                        else -> false
                    }
                }
                .background(if (cellFocused) Color.White else if (on) PT.BtnBg else Color.Transparent, RoundedCornerShape(10.dp))
                .clickable(onClick = pickIn)
                .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            Text(ch.title, color = if (cellFocused) PT.Ink else Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, raw = true)
        }
        // Clipping hides any part of a block that would reach past the grid's right edge.
        Box(Modifier.weight(1f).fillMaxHeight().clipToBounds()) {
            // key(e.start) keeps each block's focus state tied to its programme while the window
            // moves and the shown set changes.
            shown.forEach { e -> key(e.start) {
                // s and t clip the programme to the window: 08:30–09:30 with the window at 09:00
                // and 5 dp per minute gives offset 0 and width 30 × 5 − 2 = 148 dp.
                val s = maxOf(e.start, win)
                val t = minOf(e.end, end)
                val r = blockReqs.getOrPut(e.start) { FocusRequester() }
                // Running and past are half-open at e.end: at the exact end time a programme
                // counts as past.
                val running = e.start <= now && now < e.end
                val past = e.end <= now
                var focused by remember { mutableStateOf(false) }
                // The 2 dp taken from each width leaves a gap between neighbouring blocks.
                Column(
                    Modifier
                        .offset(x = ((s - win) / 60f * dpm).dp)
                        .width(((t - s) / 60f * dpm).dp - 2.dp)
                        .fillMaxHeight()
                        .focusRequester(r)
                        .onFocusChanged { focused = it.isFocused; if (it.isFocused) { jumpToRow(true); showInfo(e) } }
                        .onKeyEvent(GuideRowKeyHandler(e, list, clamp, scope, this, blockReqs, req))
                        .background(
                            when { focused -> Color.White; running -> PT.BtnBg.copy(alpha = 0.3f); else -> PT.BtnBg },
                            RoundedCornerShape(8.dp),
                        )
                        .clickable {
                            // Order matters: a running programme plays the channel, a past one
                            // plays from the archive at its start when the channel has catch-up
                            // and otherwise only shows its details, and a later one goes to the
                            // overlay's reminder offer.
                            when {
                                running -> pickIn()
                                past && hasArchive -> archive(e.start)
                                past -> showInfo(e)
                                else -> remind(e, ch)
                            }
                        }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    val ink = if (focused) PT.Ink else Color.White
                    Text(e.title, color = ink, fontSize = 14.sp, maxLines = 1, raw = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // ↺ marks past programmes that OK will play from the archive.
                        Text(
                            hhmm(e.start) + if (past && hasArchive) "  ↺" else "",
                            color = if (focused) PT.InkSoft else PT.t2, fontSize = 12.sp, maxLines = 1, raw = true,
                        )
                        // The bell uses the same test as GuideRemind: a reminder with this channel
                        // id and this start time.
                        if (Reminders.list.any { it.chId == ch.id && it.start == e.start }) AppIcon(AIcon.Bell, if (focused) PT.InkSoft else PT.gold, size = 12.dp)
                    }
                }
            } }
        }
    }
}

/**
 * liveAll is grouped into categories after zap, which appears under playCat; curId picks the first
 * row; onPick gets the channel and its category list, onArchive the channel and the start in EPG
 * seconds.
 */
@Composable
internal fun BoxScope.GuideOverlay(
    liveAll: List<Item>,
    zap: List<Item>,
    playCat: String,
    curId: String?,
    onClose: () -> Unit,
    onPick: (Item, List<Item>) -> Unit,
    onArchive: (Item, Long) -> Unit,
) {
    val ctx = LocalContext.current
    LaunchedEffect(Unit) { GuidePrefs.init(ctx) }
    // groupBy keeps the order in which groups first appear; the group named playCat is left out
    // because the playing list already stands first.
    val cats = remember(liveAll, zap) {
        listOf(GuideCat(playCat, zap, AIcon.Live)) +
            liveAll.groupBy { it.group }.filterKeys { it != playCat }.map { (g, l) -> GuideCat(g, l, null) }
    }
    // Index into cats; it is clamped where read, in case the list gets shorter.
    val catIdx = remember { mutableIntStateOf(0) }
    val inCats = remember { mutableStateOf(false) }
    val inBlock = remember { mutableStateOf(false) }
    // Id of the last focused row, so returning to a category lands on it; it starts at the playing
    // channel.
    val rowFocus = remember { mutableStateOf(curId) }
    val rowReq = remember { mutableStateOf(0) }
    val winStart = remember { mutableLongStateOf(-1L) }
    // Initial visible minutes from the saved zoom, clamped to the three spans.
    val viewMin = remember { mutableIntStateOf(GUIDE_SPANS[GuidePrefs.zoom.coerceIn(0, 2)]) }
    // Seconds, matching EPG times; refreshed every 30 s below.
    val nowSec = remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    val infoE = remember { mutableStateOf<EpgEntry?>(null) }
    val infoItem = remember { mutableStateOf<Item?>(null) }
    // The displayed pair, filled from infoE and infoItem by the settle effect below, not set
    // directly by focus.
    val infoEShow = remember { mutableStateOf<EpgEntry?>(null) }
    val infoItemShow = remember { mutableStateOf<Item?>(null) }
    val focus = remember { FocusRequester() }
    val catReq = remember { FocusRequester() }
    // Non-null while the "Erinnern" pill is on screen; Back clears it first.
    val remindFor = remember { mutableStateOf<Pair<EpgEntry, Item>?>(null) }
    val remindReq = remember { FocusRequester() }
    val remindNote = remember { mutableStateOf<String?>(null) }
    // Recomputed from nowSec, so the resting window moves forward when a new hour starts.
    val base = guideBase(nowSec.longValue)
    val minStart = base - GUIDE_BACK
    // rememberUpdatedState lets the running settle effect use the newest bounds without
    // restarting.
    val shiftLatest = rememberUpdatedState(ShiftOnEntry(minStart, base, GUIDE_AHEAD, viewMin, winStart))
    val items = cats[catIdx.intValue.coerceIn(0, cats.lastIndex)].items
    // Row to open on: the remembered row if it is in this category, else the playing channel, else
    // the first row.
    val idx = items.indexOfFirst { it.id == rowFocus.value }.takeIf { it >= 0 } ?: items.indexOfFirst { it.id == curId }.coerceAtLeast(0)
    // idx is used only when the list state is first created; later category switches scroll it
    // elsewhere.
    val ls = rememberLazyListState(idx)
    val jumpScope = rememberCoroutineScope()

    // The loop ends when the overlay leaves composition.
    LaunchedEffect(Unit) { while (true) { delay(30_000); nowSec.longValue = System.currentTimeMillis() / 1000 } }
    // Die Programme der Kategorie, in Stücken zu acht, die nächsten zur Zeile zuerst.
    LaunchedEffect(items) {
        // Restarts on every category change, cancelling the previous load; coroutineScope waits
        // for each chunk before the next, and runCatching lets later chunks load after one fails.
        val order = items.indices.sortedWith(DistanceToIndexComparator(idx)).map { items[it] }
        order.chunked(8).forEach { chunk -> runCatching { coroutineScope { loadEpgChunk(chunk) } } }
    }
    // Each focus change restarts this effect and cancels an unfinished settle; without a channel
    // nothing is shown.
    LaunchedEffect(infoE.value, infoItem.value) {
        val ch = infoItem.value ?: return@LaunchedEffect
        settleGuideInfo(infoE.value to ch, infoEShow, infoItemShow, shiftLatest)
    }
    // Zurück nimmt erst das Angebot „Erinnern“ zurück, dann schließt es den Guide.
    DisposableEffect(Unit) {
        GuideBack.handler = {
            if (remindFor.value != null) { remindFor.value = null; runCatching { focus.requestFocus() } } else onClose()
        }
        // Its result is the effect's disposal, so it must stay the last expression.
        ClearGuideBackHandler()
    }
    // The short delay lets the pill compose before it is asked for focus.
    LaunchedEffect(remindFor.value) { if (remindFor.value != null) { delay(100); runCatching { remindReq.requestFocus() } } }
    // A new note restarts the three-second timer.
    LaunchedEffect(remindNote.value) { if (remindNote.value != null) { delay(3000); remindNote.value = null } }
    // Only when the category changed from the grid side does focus return to the grid.
    LaunchedEffect(catIdx.intValue) { if (!inCats.value) { delay(150); runCatching { focus.requestFocus() } } }

    Box(Modifier.fillMaxSize().background(PT.PanelBg).padding(horizontal = PT.MarginX / 2, vertical = PT.MarginY / 2)) {
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            LazyColumn(Modifier.width(220.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(PT.rowGap)) {
                // Index plus name keeps keys distinct when two categories share a name.
                items(cats.size, key = GuideAltKey({ i, c -> "$i ${c.name}" }, cats), contentType = GuideAltContentType(cats)) { i ->
                    GuideCatItemContent(cats, catReq, onClose, focus, catIdx, inCats, inBlock)(this, i)
                }
            }
            BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
                // Dp per minute: for a 1000 dp wide area at 90 minutes, (1000 − 180 − 4) / 90 ≈
                // 9.07.
                val dpm = (maxWidth - CELL_W - 4.dp).value / viewMin.intValue
                val win = WinStartReader(winStart)().let { if (it < 0) base else it }
                Column {
                    GuideInfo(infoEShow.value, infoItemShow.value)
                    // onToggle gets true when the pill offered to set a reminder, false when it
                    // offered to delete one.
                    GuideRemind(remindFor.value, remindNote.value, remindReq) { set ->
                        // Die Erinnerung gesetzt oder gelöscht; der Fokus geht zurück in die Zeile.
                        remindFor.value?.let { (e, ch) -> Reminders.toggle(ctx, Reminder(ch.id, ch.title, e.title, e.start)) }
                        remindNote.value = if (set) "Erinnerung gesetzt – ${Reminders.leadMin} Min vorher" else "Erinnerung gelöscht"
                        remindFor.value = null
                        runCatching { focus.requestFocus() }
                    }
                    Box(Modifier.fillMaxWidth().height(22.dp).padding(start = CELL_W + 4.dp)) {
                        // Rounds win up to the next half hour: a window at xx:10 gets its first
                        // mark at xx:30, one on a half hour keeps it.
                        var t = (win + 1799) / 1800 * 1800
                        // Marks stop before the window's end.
                        while (t < win + viewMin.intValue * 60L) {
                            Text(hhmm(t), color = PT.t2, fontSize = 12.sp, raw = true, modifier = Modifier.offset(x = ((t - win) / 60f * dpm).dp))
                            t += 1800
                        }
                    }
                    // Rows read the window start and the reminder action from these locals, not
                    // from parameters.
                    CompositionLocalProvider(
                        LocalGuideWin provides WinStartReader(winStart),
                        LocalGuideRemind provides { e, ch -> remindFor.value = e to ch },
                    ) {
                        LazyColumn(state = ls, verticalArrangement = Arrangement.spacedBy(PT.rowGap)) {
                            items(items.size, key = GuideRowKey({ _, ch -> ch.id }, items), contentType = GuideRowContentType(items)) { i ->
                                GuideRowItemContent(
                                    items, idx, focus, curId, dpm, GUIDE_ROWS[GuidePrefs.rowSize.coerceIn(0, 2)], minStart, base,
                                    jumpScope, ls, onClose, onArchive, onPick, items, { onPick(it, items) }, winStart, viewMin,
                                    nowSec, infoE, infoItem, GUIDE_AHEAD, rowFocus, inBlock, inCats, rowReq, catReq,
                                )(this, i)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** „Erinnern“ (oder „Erinnerung löschen“) für die mit OK gewählte spätere Sendung, danach kurz die Bestätigung. */
@Composable
private fun GuideRemind(pick: Pair<EpgEntry, Item>?, note: String?, req: FocusRequester, onToggle: (Boolean) -> Unit) {
    // Without a pick only the note shows, so note and pill never appear together.
    if (pick == null) { note?.let { Text(it, color = PT.gold, fontSize = 14.sp) }; return }
    val (e, ch) = pick
    // set means no reminder matches this channel and start yet.
    val set = Reminders.list.none { it.chId == ch.id && it.start == e.start }
    FilterPill(if (set) "Erinnern" else "Erinnerung löschen", compact = true, icon = AIcon.Bell, modifier = Modifier.focusRequester(req)) { onToggle(set) }
}

/** Die gewählte Sendung: Sender, Zeit, Titel und Beschreibung. */
@Composable
private fun GuideInfo(e: EpgEntry?, ch: Item?) {
    // Fixed height keeps the grid from jumping as details change.
    Column(Modifier.fillMaxWidth().height(96.dp).padding(bottom = 8.dp)) {
        if (ch != null) Text(ch.title, color = PT.t2, fontSize = 13.sp, maxLines = 1, raw = true)
        if (e != null) {
            Text("${hhmm(e.start)}–${hhmm(e.end)}  ${e.title}", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, raw = true)
            // The description appears only when not blank, at most two lines.
            if (e.desc.isNotBlank()) Text(e.desc, color = PT.t2, fontSize = 13.sp, maxLines = 2, raw = true)
        }
    }
}

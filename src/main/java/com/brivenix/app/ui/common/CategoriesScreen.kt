/*
 * Shows a category browser. It picks one of two category maps from the request: auto-genres
 * (`novaiptv`) or provider categories. It orders that map, puts the recent and watch-list entries
 * first, and shows the result under a single top bar of dropdowns, as either a list or tiles. The
 * filter mode, the A–Z flag and the top-bar focus flag are local Compose state. `CatPrefs`,
 * `CatOrder` and `General` hold stored settings, which are read while composing and changed
 * through their setters. On a non-compact layout, Back works in two steps: the first press moves
 * focus to the filter dropdown, and once the top bar has focus, Back calls `onBack`.
 */
package com.brivenix.app.ui.common

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.General
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.CatOrder
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.data.StalkerMore
import com.brivenix.app.data.focusScale
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text
import kotlin.Pair
import kotlin.math.floor
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * These two names are the labels of the entries that are always put first. `isTopEntry` matches
 * them by exact string comparison.
 */
const val CAT_RECENT = "Zuletzt geschaut"
const val CAT_WATCH  = "Meine Liste"

// Top-Einträge (zuletzt + meine Liste) sind NIE auf/absteigend, egal welche Sortier-Wahl.
fun isTopEntry(name: String) = name == CAT_RECENT || name == CAT_WATCH
/**
 * Top entries always get sort 8, whatever is passed in. For example, `sortFor(CAT_RECENT, 2)`
 * gives 8, and `sortFor("Action", 2)` gives 2.
 */
internal fun sortFor(name: String, sort: Int): Int = if (isTopEntry(name)) 8 else sort

@Composable
fun CategoriesScreen(req: CatReq, tab: Int, onItem: (String, List<Item>, Int) -> Unit, onTabChange: (Item) -> Unit, onClose: () -> Unit, onPlayItem: (Int) -> Unit) {
    // The root passes these under its own names; the body keeps its short ones.
    val onPick = onItem; val onOpen = onTabChange; val onBack = onClose
    // This one flag controls the Back handling, the Home pill, the horizontal scrolling of the top
    // bar, and whether list view is allowed at all.
    val compactTouchLayout = compactTouchLayout()
    val context = LocalContext.current
    // `CatPrefs.init` runs on every composition. It must run before `CatPrefs.listView` is read
    // below.
    CatPrefs.init(context)
    // Mode 0 = Auto-Genres, Mode 1 = Anbieter-Kategorien.
    var mode by remember { mutableIntStateOf(if (AppSettings.novaiptvFilter && req.novaiptv.isNotEmpty()) 0 else 1) }
    var alphaSort by remember { mutableStateOf(false) }
    val area = req.area
    if (area != null) CatOrder.init(context)
    // Custom ordering applies only to provider categories that have an area. When it applies,
    // `alphaSort` is ignored when the list is built.
    val customSort = area != null && mode == 1

    val dropdownFocus = remember { FocusRequester() }     // Filter-Dropdown
    val itemFocus = ContentFocus.req
    var sortFocusedOnce by remember { mutableStateOf(false) }
    // Only one of these two handlers is enabled at a time. On a compact layout, Back always calls
    // `onBack`.
    BackHandler(enabled = !sortFocusedOnce && !compactTouchLayout)  { dropdownFocus.requestFocus() }    // erstes Zurück → Dropdown fokussieren
    BackHandler(enabled = sortFocusedOnce || compactTouchLayout)  { onBack() }  // zweites Zurück → weg

    val base = if (mode == 0) req.novaiptv else req.provider
    // `version` is a `remember` key, so any change to `CatOrder.version` rebuilds the list.
    val version = CatOrder.version
    val list = remember(base, alphaSort, customSort, version, req.recent, req.watch) {
        var entries = base.entries.map { it.key to it.value }
        // `CatOrder` supplies the key order, and `mapNotNull` drops any key that is not in `base`.
        // For example, the order [B, X, A] with base {A, B} gives [B, A].
        if (customSort && area != null) entries = CatOrder.sorted(area, base.keys.toList()).mapNotNull { key -> base[key]?.let { key to it } }
        else if (alphaSort) entries = entries.sortedBy { it.first.lowercase() }
        // Recent and watch list are added only when they are not empty. They are always placed
        // ahead of the ordered categories.
        buildList {
            if (req.recent.isNotEmpty()) add(CAT_RECENT to req.recent)
            if (req.watch.isNotEmpty()) add(CAT_WATCH to req.watch)
            addAll(entries)
        }
    }

    // This is read once per screen instance. When it is true, the initial content focus is
    // skipped.
    val restored = remember { CatMemory.restore[req.title] == true }
    var previewItem by remember { mutableStateOf<Item?>(null) }
    LaunchedEffect(Unit) {
        // `runCatching` swallows the exception that `requestFocus` throws if the requester is not
        // attached to a focusable yet.
        if (!restored) runCatching { itemFocus.requestFocus() }   // neu betreten → Fokus auf den Inhalt
    }

    Box(Modifier.fillMaxSize().background(bg)) {
        if (CatPrefs.listView) {
            // The backdrop comes only from the `MetaRepo` cache for the item currently previewed.
            // Nothing is fetched here.
            val f = previewItem?.let { MetaRepo.cached(it)?.backdrop }
            if (f != null) AsyncImage(f, null, Modifier.fillMaxSize(), contentScale = androidx.compose.ui.layout.ContentScale.Crop, alpha = 0.25f)
            // This gradient dims the backdrop, most strongly on the left side.
            Box(Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Brush.horizontalGradient(listOf(bg.copy(alpha = 0.97f), bg.copy(alpha = 0.60f)))))
        }
        Column(Modifier.fillMaxSize().sidebarPad().padding(horizontal = 32.dp, vertical = DS.pageY)) {
            Text(req.title, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
            Spacer(Modifier.height(10.dp))
            // Oberleiste: Home + Filter · Sortierung · Ansicht · Anzahl in EINER Zeile.
            Box(Modifier.onFocusChanged { sortFocusedOnce = it.hasFocus }) {  // Fokus im Bereich → Zurück verlässt die Seite
            // Only the compact layout scrolls the top bar sideways.
            Row(Modifier.then(if (compactTouchLayout) Modifier.horizontalScroll(rememberScrollState()) else Modifier), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                if (compactTouchLayout) PillButton("Home", compact = true, onClick = onBack)
                // The label index is the inverse of the mode: index 1 ("Auto-Genres") is mode 0,
                // and index 0 is mode 1.
                DropdownPill("Filter", listOf("Anbieter-Kategorien", "Auto-Genres")[if (mode == 0) 1 else 0], listOf("Anbieter-Kategorien", "Auto-Genres"), if (mode == 0) 1 else 0, modifier = Modifier.focusRequester(dropdownFocus), icon = FIcon.Genre) { mode = if (it == 1) 0 else 1 }
                if (customSort && area != null) {
                    // `coerceIn` keeps the stored mode within the three labels. For example, a
                    // stored 5 shows "Eigene Reihenfolge".
                    val m = CatOrder.mode(area).coerceIn(0, 2)
                    DropdownPill("Sortierung", listOf("Standard", "A–Z", "Eigene Reihenfolge")[m], listOf("Standard", "A–Z", "Eigene Reihenfolge"), m, icon = FIcon.Sort) { CatOrder.setMode(context, area, it) }
                } else {
                    DropdownPill("Sortierung", listOf("Standard", "A–Z")[if (alphaSort) 1 else 0], listOf("Standard", "A–Z"), if (alphaSort) 1 else 0, icon = FIcon.Sort) { alphaSort = it == 1 }
                }
                DropdownPill("Ansicht", listOf("Liste", "Kacheln")[if (CatPrefs.listView) 0 else 1], listOf("Liste", "Kacheln"), if (CatPrefs.listView) 0 else 1, icon = FIcon.View) { CatPrefs.set(context, it == 0) }
                if (CatPrefs.listView) {
                    val choices = listOf(0, 4, 5, 6, 7)
                    // `indexOf` returns -1 when `perRow` is not one of the choices, and that falls
                    // back to index 0. For example, `perRow` 3 shows "Auto (5)". The choice at
                    // index 0 stores 0.
                    DropdownPill("Spalten", choices.map { if (it == 0) "Auto (5)" else "$it" }.let { it[choices.indexOf(General.perRow).let { i -> if (i < 0) 0 else i }] }, choices.map { if (it == 0) "Auto (5)" else "$it" }, choices.indexOf(General.perRow).let { i -> if (i < 0) 0 else i }, icon = FIcon.View) { General.setPerRow(context, choices[it]) }
                }
                // The count includes the recent and watch-list entries.
                Text("${list.size} Kategorien", fontSize = 14.sp, color = muted)
            }
            } // /onFocusChanged
            Spacer(Modifier.height(12.dp))
            // In auto-genre mode with no auto-genre categories, an explanation card is shown
            // instead of an empty grid.
            if (mode == 0 && req.novaiptv.isEmpty()) {
                AutoGenresOff()
            } else {
                if (mode == 0 && Classifier.running) Text("Genres werden gerade im Hintergrund erkannt. Die Kategorien erscheinen nach und nach.", fontSize = 14.sp, color = muted, modifier = Modifier.padding(bottom = 8.dp))
                // Auto-genres always use sort 2. Only provider categories use `req.sort`.
                val sort = if (mode == 0) 2 else req.sort
                // A reorder callback exists only under custom sort. It passes every key in `base`
                // so that `CatOrder` sees the full set.
                val onReorder = if (customSort && area != null) ({ l: String, to: Int -> context.moveCategory(base, area, l, to) }) else null
                // The compact layout always uses tiles, even when list view is stored.
                if (CatPrefs.listView && !compactTouchLayout) ListMode(req.title, list, sort, itemFocus, dropdownFocus, onPick, onOpen, onReorder) { previewItem = it }
                else TileMode(list, sort, itemFocus, onPick)
            }
        }
    }
}

// Fester Fallback: ohne Genre-Raten bleiben Genre-/ Fehlende-Genre-Kategorien leer.
@Composable private fun AutoGenresOff() = Box(Modifier.fillMaxSize().padding(40.dp), contentAlignment = Alignment.TopStart) {
    // The card has a no-op click, so it only displays a message.
    DefaultCard(selected = false, Modifier.fillMaxWidth().heightIn(min = 200.dp), onClick = {}, contentPadding = PaddingValues(28.dp)) {
        Column {
            Text("Auto-Genres aus", fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = Color.White)
            Spacer(Modifier.height(12.dp))
            Text("Die automatische Genre-Erkennung ist deaktiviert.\n\nSie lässt sich in den General-Einstellungen unter „Router“ ⚙ einschalten.", fontSize = 16.sp, color = muted, lineHeight = 22.sp)
        }
    }
}

/*
 * Two ways of showing a list of categories. CatListRow draws one category as a focusable row with
 * its name and item count. It tracks its own focus to pick a background and border, and hands
 * focus, RIGHT-key and click events back to the caller through its callbacks. TileMode lays out
 * (name, items) pairs as a grid of tiles and reports a pick through onPick. The caller's
 * FocusRequester is attached to the first tile.
 */
/** A category row. Pinned top entries render in accent2. Remote-RIGHT → [onRight];
 *  a click → [onClick]; [onMenu], when given, is wired through favKeys. */
@Composable
internal fun CatListRow(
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
        // The first tile carries firstFocus; a pick opens the block with sortFor's sort.
        val tile = TileModeItem(list, firstFocus, onPick, sort)
        items(list.size, key = TileModeKey({ i, e -> "${e.first}#$i" }, list), contentType = TileModeContentType(list)) { i -> tile(this, i) }
    }
}

/*
 * Draws one focusable, clickable category tile. It shows the category name and title count, a
 * faded backdrop and up to three stacked posters. It picks up to three titles from the list and
 * reads their posters and backdrop only from the metadata that MetaRepo has cached. The name also
 * picks a fixed tint from the palette below. On focus the tile grows, and its border colour
 * switches to accent2.
 */
/**
 * Tile tints picked by name hash. Masking with Int.MAX_VALUE clears the sign bit, so the index is
 * always 0 to 4. For example, a hash of -7 becomes 2147483641, and 2147483641 % 5 gives 1.
 */
private val TILE_COLORS = listOf(
    Color(0xFF7C3AED),
    Color(0xFFDC2626),
    Color(0xFF0EA5E9),
    Color(0xFF16A34A),
    Color(0xFFD97706),
)

@Composable
internal fun CatTile(
    name: String, items: List<Item>, modifier: Modifier, onClick: () -> Unit,
) {
    // Set only by onFocusChanged below. It drives the scale, the focus glow and the border colour.
    val focused = remember { mutableStateOf(false) }
    // Scales to focusScale(1.04f) when focused and back to 1 otherwise. Changes are animated
    // rather than instant.
    val s by animateFloatAsState(if (focused.value) focusScale(1.04f) else 1f, label = "tile")
    val shape = RoundedCornerShape(DS.radiusL)
    // Top-Eintrag: die ersten drei; sonst die letzten drei, neueste zuerst.
    val newest = remember(items) { if (isTopEntry(name)) items.take(3) else items.takeLast(3).reversed() }
    // Used as a remember key, so the cached poster and backdrop lookups run again when
    // Classifier.version changes.
    val cv = Classifier.version
    // mapNotNull drops titles with no cached metadata or poster. The list can therefore hold fewer
    // than three posters, and when it is empty the cover group is not drawn.
    val posters = remember(newest, cv) {
        newest.mapNotNull { MetaRepo.cached(it)?.poster?.let { poster -> cardPoster(poster) } }
    }
    // Erstes vorhandenes Backdrop der gewählten Titel als Hintergrundbild.
    val wall = remember(newest, cv) { newest.firstNotNullOfOrNull { MetaRepo.cached(it)?.backdrop } }
    // feste Kachelfarbe je Name als Hintergrund-Verlauf
    val grad = TILE_COLORS[(name.hashCode() and Int.MAX_VALUE) % TILE_COLORS.size]
    // graphicsLayer comes first, so the whole tile scales, glow included. Clip comes before the
    // background, so the gradient follows the rounded corners. onFocusChanged sits before
    // clickable, so it sees the focus that clickable adds.
    Box(
        modifier
            .graphicsLayer { scaleX = s; scaleY = s }
            .fillMaxWidth().height(132.dp)
            .focusGlow(focused.value, shape)
            .clip(shape)
            .background(Brush.linearGradient(listOf(grad, surf)))
            .border(DS.focusBorder, if (focused.value) accent2 else DS.overlay1, shape)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick),
    ) {
        // Hintergrund-Bild mit leichtem Vignetten-Verlauf
        if (wall != null) {
            // The backdrop is drawn at half opacity, underneath the darkening overlay.
            AsyncImage(wall, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.5f)
        }
        // Dark on the left and transparent on the right, which keeps the name readable over the
        // backdrop.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    listOf(surf.copy(alpha = 0.96f), surf.copy(alpha = 0.55f), Color.Transparent)
                )
            )
        )
        // Text links
        Column(
            Modifier.fillMaxHeight().fillMaxWidth(0.62f).padding(start = 20.dp, top = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(name,
                color = if (isTopEntry(name)) accent2 else Color.White,
                fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Counts every item in the list, not just the three picked titles.
            Text("${items.size} Titel",
                color = muted, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        // Cover-Gruppe rechts, vertikal zentriert
        if (posters.isNotEmpty()) {
            Box(Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).width(118.dp).height(100.dp),
                contentAlignment = Alignment.TopStart) {
                // Drawn in reverse, so poster 0 lands on top at the right edge, 100dp high and
                // about 66.7dp wide. Poster 2 is shifted 52dp left and is 80dp high. Its left edge
                // sits about 12.7dp inside the 118dp box.
                posters.indices.reversed().forEach { idx ->
                    AsyncImage(
                        model = posters[idx], contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterEnd).offset(x = (-idx * 26).dp).height((100 - idx * 10).dp)
                            .aspectRatio(2f / 3f).clip(RoundedCornerShape(DS.radiusS))
                            .border(1.dp, DS.overlay3, RoundedCornerShape(DS.radiusS)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}

/*
 * Provides the Compose pieces for browsing categories with a remote or by touch: a picture tile
 * that summarises a category, a one-line list row driven by key presses, and a notice for when
 * automatic genres are off. Tile and row each keep a remembered focus flag from onFocusChanged,
 * and that flag alone drives their scale, fill and ring. The row holds no selection of its own:
 * the caller passes `active` and receives focus and key presses through callbacks, so it decides
 * what is selected, opened or focused next. The notice takes no parameters and reads PlaylistStore
 * and MetaRepo directly.
 */
// This piece's tile, row and notice stood twice, and these copies were left out. The ones kept are
// CatTile and CatListRow above and AutoGenresOff after CategoriesScreen (no `active` parameter, no
// PlaylistStore read).

/*
 * Small private extension helpers turn Compose state holders, focus requesters and a Context into
 * short calls, mostly forwarding an index or flag to settings objects. Reads and writes go
 * straight to the backing MutableState or MutableIntState, so callers share whatever state those
 * holders carry.
 */
private fun MutableIntState.intValue() = intValue
private fun MutableState<Boolean>.boolValue() = value
private fun MutableState<Boolean>.setBoolValue(v: Boolean) { value = v }
private fun MutableState<Boolean>.setFocusedValue(v: Boolean) { value = v }
private fun MutableState<Boolean>.focusedValue() = value

private fun (() -> Unit).runCallback() { invoke() }
private fun MutableState<Item>.itemValue() = value
/**
 * hasFocus is also true when a child holds focus, so the flag stays set while focus moves inside
 * the node.
 */
private fun MutableState<Boolean>.handleFocusChanged(it: FocusState) { setFocusedValue(it.hasFocus) }
/**
 * Index 1 stores 0 and any other index stores 1, then true is passed only when the stored value is
 * 0; for example i=1 gives intValue 0 and set(context, true).
 */
private fun MutableIntState.setIntAndSettings(context: Context, i: Int) { intValue = if (i == 1) 0 else 1; AppSettings.set(context, intValue == 0) }
private fun Context.setCatOrderMode(key: String, i: Int) { CatOrder.setMode(this, key, i) }
/**
 * Only index 1 yields true.
 */
private fun MutableState<Boolean>.setBoolFromIndex(i: Int) { setBoolValue(i == 1) }
/**
 * Only index 0 yields true.
 */
private fun Context.setCatPrefs(i: Int) { CatPrefs.set(this, i == 0) }
/**
 * An index outside the list throws, and fractional entries are truncated, so 4.7 becomes 4.
 */
private fun Context.setPerRowFromList(list: List<Number>, i: Int) { General.setPerRow(this, list[i].toInt()) }
// Direction 0 moves the category to the top; any other value moves it by that direction.
private fun Context.moveCategory(categories: Map<String, *>, key: String, catKey: String, direction: Int) {
    // The keys are copied in the map's iteration order.
    val keys = categories.keys.toList()
    if (direction == 0) CatOrder.toTop(this, key, keys, catKey)
    else CatOrder.move(this, key, keys, catKey, direction)
}
private fun MutableState<Item>.setItemFromCallback(it: Item) { value = it }

/*
 * Renders a two-pane category browser, with a column of category cards on the left and a
 * horizontal poster preview of the selected category on the right. The cursor index sel drives
 * everything: it picks cur, and cur keys the preview grid state, the preview list, the background
 * prefetch and the initially focused item. The cursor position and a one-shot restore request are
 * kept in CatMemory across visits, keyed by title and by title plus category name. Focus moves
 * between panes through FocusRequesters on the first preview item, a restored item and the arrow
 * tag. Each focus request waits two frames so that its target is composed first.
 */
/**
 * Expects entries as (category name, items) pairs, which may repeat names; onPick receives the
 * tapped category together with sort, onOpen an opened preview item, and onFocusItem the item that
 * becomes focused when the category changes.
 */
@Composable
private fun ListMode(title: String, entries: List<Pair<String, List<Item>>>, sort: Int,
    firstFocus: FocusRequester, pillFocus: FocusRequester,
    onPick: (String, List<Item>, Int) -> Unit, onOpen: (Item) -> Unit,
    onMove: ((String, Int) -> Unit)?, onFocusItem: (Item) -> Unit) {
    val scope = rememberCoroutineScope()
    // index = posición en la lista mostrada (con duplicados) — no se pierde al haber nombres iguales
    val selState = remember { mutableIntStateOf((CatMemory.sel[title] ?: 0).coerceIn(0, max(entries.lastIndex, 0))) }
    var sel by selState
    var previewFocused by remember { mutableStateOf(false) }      // el foco está en la vista previa (derecha)
    // Set while the cursor should scroll into view and hand focus to the preview; the effect keyed
    // on it clears it when done.
    var pendingPreview by remember { mutableStateOf(false) }
    val focusedItemState = remember { mutableStateOf<Item?>(null) }
    var focusedItem by focusedItemState
    val cur = entries.getOrNull(sel)
    val catReq = remember { FocusRequester() }                    // foco del 1.º ítem de la vista previa
    val keepReq = remember { FocusRequester() }                   // foco al restaurar un Ítem guardado
    // Ítem/posición a la que volver: se restaura UNA sola vez al ENTRAR
    val restoreIdx = remember {
        // remove both reads and consumes the restore flag, so the saved item index under
        // "title|category" is used only on the first entry; a missing flag or category yields
        // null.
        if (CatMemory.restore.remove(title) == true) CatMemory.item["$title|${entries.getOrNull(sel)?.first ?: ""}"] else null
    }
    // Opens the column three rows above the cursor, e.g. sel 10 starts at row 7, and at row 0 for
    // any sel below 3.
    val catState = rememberLazyListState(max(sel - 3, 0))
    // A fresh grid state per category, so switching categories starts the preview from its
    // beginning.
    val previewState = remember(cur?.first) { LazyGridState() }
    val added = cur?.let { StalkerMore.added[it.first] }
    // lista para la tarjeta de vista previa
    val displayList = remember(cur?.first, cur?.second, added) {
        // Top entries show their first 40 items in order; other categories merge in the
        // StalkerMore additions and show the last 40 reversed, so the final item comes first; the
        // list is recomputed when the category's added value changes.
        when {
            cur == null -> emptyList()
            isTopEntry(cur.first) -> cur.second.take(40)
            else -> StalkerMore.withAdded(cur.first, cur.second).takeLast(40).reversed()
        }
    }
    val context = LocalContext.current
    // precarga del Portal de la categoría que queda seleccionada
    LaunchedEffect(cur?.first) {
        // A category change restarts this effect and cancels the pending delay, so only a category
        // the cursor stays on for 600 ms is prefetched, along with the set of item kinds it
        // contains.
        val pair = cur ?: return@LaunchedEffect
        if (isTopEntry(pair.first)) return@LaunchedEffect
        // esperar 600 ms para no competir con la navegación
        delay(600)
        StalkerMore.prefetch(context, pair.first, pair.second.mapTo(HashSet()) { it.kind })
    }
    // guardar la posición de cursor de esta pestaña (para restaurarla si la abres otra vez)
    SideEffect { CatMemory.sel[title] = sel }

    // clave ÚNICA por posición (puede haber categorías con el mismo nombre)
    val uniq = remember(entries) { val seen = HashSet<String>(); entries.mapIndexed { i, (n, _) -> if (seen.add(n)) n else "$n#$i" } }
    val movedNameState = remember { mutableStateOf<String?>(null) }
    var movedName by movedNameState   // tras mover: cursor sobre la categoría
    // When entries change and a moved name is pending, the cursor jumps to the first category with
    // that name; the name is cleared first so it applies only once.
    LaunchedEffect(entries) {
        val name = movedName ?: return@LaunchedEffect
        movedName = null
        val idx = entries.indexOfFirst { it.first == name }
        if (idx >= 0) sel = idx                                   // cursor SOBRE la categoría movida
    }
    // atrás desde la vista previa: foco de vuelta a la columna de categorías
    BackHandler(previewFocused) { firstFocus.requestFocus() }
    // al cambiar de categoría: el 1.º ítem pasa a ser el enfocado
    LaunchedEffect(cur?.first) {
        // Also runs on first composition, reporting the first preview item.
        focusedItem = displayList.firstOrNull()
        focusedItem?.let { onFocusItem(it) }
    }
    // restaurar el ítem guardado: desplazar la vista previa hasta él y enfocarlo
    androidx.compose.runtime.LaunchedEffect(Unit) {
        val idx = restoreIdx ?: return@LaunchedEffect
        // The saved index can lie past the end if the category shrank, and then nothing is
        // restored.
        if (!displayList.indices.contains(idx)) return@LaunchedEffect
        previewState.scrollToItem(idx)
        // esperar dos frames a que la vista previa esté compuesta antes de pedir foco
        withFrameNanos { }
        withFrameNanos { }
        // runCatching absorbs the exception that requestFocus throws when its requester is not
        // attached.
        runCatching { if (idx != 0) keepReq.requestFocus() else catReq.requestFocus() }
    }
    LaunchedEffect(sel, pendingPreview) {
        if (!pendingPreview) return@LaunchedEffect
        catState.scrollToItem(max(sel - 3, 0))
        // esperar dos frames a que la vista previa esté compuesta antes de pedir foco
        withFrameNanos { }
        withFrameNanos { }
        runCatching { catReq.requestFocus() }   // → 1.º ítem de la vista previa
        pendingPreview = false
    }

Row(
    modifier = Modifier.fillMaxSize(),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
) {
        // One ListModeItem row per block.
        val row = ListModeItem(entries, context, firstFocus, scope, previewState, onMove, onPick, sort, selState, catReq, movedNameState)
        LazyColumn(
            modifier = Modifier.width(250.dp).fillMaxHeight(),                 // columna de categorías
            state = catState,
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            categoryRows(entries.map { it.first to it.second.size }, uniq) { i, _ -> row(this, i) }
        }
        // vista previa de la categoría seleccionada
        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 24.dp)
                .onFocusChanged { previewFocused = it.hasFocus },
        ) {
            PreviewGrid(cur?.let { it.first to it.second.size }, displayList, previewState) { i, _, cardW, perRow ->
                val c = cur ?: return@PreviewGrid
                ListModeItemContent(displayList, cardW, perRow, pillFocus, onFocusItem, title, c, restoreIdx, keepReq, catReq, onOpen, focusedItemState)(this, i)
            }
        }
}
}

/*
 * Holds the helpers for a category screen: a keyed lazy list of category rows on one side and a
 * grid of item cards for the selected category. Thin accessors read and write the Compose state
 * holders the screen owns, so that writing a value recomposes whatever reads it. The selected
 * index can be saved in CatMemory.sel and restored when the screen is shown again. Focus moves
 * into the grid through focusPreview, which scrolls first and focuses afterwards.
 */
/**
 * Each of these one-line accessors reads or writes a single state holder; they keep no state of
 * their own.
 */
internal fun selectedIndex(state: MutableIntState): Int = state.intValue

internal fun listFocused(state: MutableState<Boolean>): Boolean = state.value

internal fun setListFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

internal fun listModeFlag(state: MutableState<Boolean>): Boolean = state.value

internal fun setListModeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun selectedItem(state: MutableState<Item?>): Item? = state.value

/** Stores the selected index under [key] so it can be restored when the screen is shown again. */
internal fun rememberSelection(key: String, state: MutableIntState) {
    CatMemory.sel[key] = selectedIndex(state)
}

internal fun categoryTitle(state: MutableState<String>): String = state.value

/**
 * runCatching drops any exception from requestFocus, such as one thrown when the requester is not
 * yet attached to a composed node.
 */
internal fun requestFocusSafely(requester: FocusRequester) {
    runCatching { requester.requestFocus() }
}

/** Scrolls the preview grid to the top and, one frame later, focuses its first card. */
internal fun focusPreview(scope: CoroutineScope, previewState: LazyGridState, firstPreview: FocusRequester) {
    scope.launch {
        previewState.scrollToItem(0)
        // Waiting a frame lets the grid compose its first card after the scroll, so that card's
        // requester is attached before focus is requested.
        withFrameNanos { }
        runCatching { firstPreview.requestFocus() }
    }
}

internal fun LazyListScope.categoryRows(
    categories: List<Pair<String, Int>>,
    keys: List<Any>,
    row: @Composable LazyItemScope.(index: Int, category: Pair<String, Int>) -> Unit,
) {
    // Keys come from keys by position and fall back to name#index beyond its end; with two keys, a
    // third category "News" gets "News#2".
    itemsIndexed(
        categories,
        key = { i, e -> categoryKey(keys, i, e) },
    ) { index, category -> row(index, category) }
}

/** Uses the precomputed key when there is one, else builds one from the category name and index. */
internal fun categoryKey(keys: List<Any>, i: Int, e: Pair<String, Int>): Any =
    if (i >= 0 && i < keys.size) keys[i] else "${e.first}#$i"

internal fun rowFocused(state: MutableState<Boolean>): Boolean = state.value

internal fun setRowFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

/**
 * hasFocus stays true while any child row holds focus, so moving between rows keeps the list
 * marked as focused.
 */
internal fun onListFocusChanged(state: MutableState<Boolean>, it: FocusState) {
    setListFocused(state, it.hasFocus)
}

@Composable
internal fun BoxWithConstraintsScope.PreviewGrid(
    selectedCategory: Pair<String, Int>?,
    items: List<Item>,
    previewState: LazyGridState,
    card: @Composable LazyGridItemScope.(index: Int, item: Item, cardWidth: Dp, perRow: Int) -> Unit,
) {
    // A setting of zero or less gives 5 columns; other values are clamped, so 2 becomes 3 and 9
    // becomes 7.
    val perRow = if (General.perRow > 0) General.perRow.coerceIn(3, 7) else 5
    // For example, at 1000dp by 600dp with 5 columns the width limit is 188.8dp and the height
    // limit is about 179.3dp, so cards are about 179.3dp wide.
    val gap = 14.dp
    // A card is 1.5 times as tall as it is wide; perRow cards must fit across and two rows down.
    val cardWidth = minOf(
        (maxWidth - gap * (perRow - 1)) / perRow,
        (maxHeight - gap - 48.dp) / 2f / 1.5f,
    )
    // With no category selected nothing is drawn, even when items is not empty.
    if (selectedCategory != null) {
        Box(Modifier.fillMaxSize()) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(perRow),
                modifier = Modifier.fillMaxSize(),
                state = previewState,
                contentPadding = PaddingValues(vertical = 24.dp),
                verticalArrangement = Arrangement.spacedBy(gap),
                horizontalArrangement = Arrangement.spacedBy(gap),
            ) {
                // Each card gets the computed width and the column count, because the grid cell
                // may be wider than cardWidth when height is the tighter limit.
                items(items.size, key = ListModeItemKey({ i, it -> "${it.id}#$i" }, items), contentType = ListModeItemType(items)) { index ->
                    card(index, items[index], cardWidth, perRow)
                }
            }
        }
    }
}

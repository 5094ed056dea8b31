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

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brivenix.app.General
import com.brivenix.app.data.AppSettings
import com.brivenix.app.data.CatOrder
import com.brivenix.app.data.Classifier
import com.brivenix.app.data.MetaRepo
import com.brivenix.app.domain.Item
import com.brivenix.app.i18n.Text

/**
 * These two names are the labels of the entries that are always put first. `isTopEntry` matches
 * them by exact string comparison.
 */
const val CAT_RECENT = "Zuletzt geschaut"
const val CAT_WATCH  = "Meine Liste"

private val TILE_COLORS = listOf(4282067599L, 4278603349L, 4286197317L, 4286207254L, 4280241804L, 4284164998L).map { Color(it) }

// Top-Einträge (zuletzt + meine Liste) sind NIE auf/absteigend, egal welche Sortier-Wahl.
fun isTopEntry(name: String) = name == CAT_RECENT || name == CAT_WATCH
/**
 * Top entries always get sort 8, whatever is passed in. For example, `sortFor(CAT_RECENT, 2)`
 * gives 8, and `sortFor("Action", 2)` gives 2.
 */
private fun sortFor(name: String, sort: Int): Int = if (isTopEntry(name)) 8 else sort

@Composable
fun CategoriesScreen(req: CatReq, tab: Int, onPick: (String, List<Item>, Int) -> Unit, onOpen: (Item) -> Unit, onBack: () -> Unit, onGoTab: (Int) -> Unit) {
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
                val onReorder = if (customSort && area != null) ({ l: String, to: Int -> CatOrder.move(context, area, l, to, base.keys) }) else null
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

/*
 * Renders a two-pane category browser, with a column of category cards on the left and a
 * horizontal poster preview of the selected category on the right. The cursor index sel drives
 * everything: it picks cur, and cur keys the preview grid state, the preview list, the background
 * prefetch and the initially focused item. The cursor position and a one-shot restore request are
 * kept in CatMemory across visits, keyed by title and by title plus category name. Focus moves
 * between panes through FocusRequesters on the first preview item, a restored item and the arrow
 * tag. Each focus request waits two frames so that its target is composed first.
 */
package com.brivenix.app.ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brivenix.app.data.StalkerMore
import com.brivenix.app.domain.Item
import kotlinx.coroutines.delay
import kotlin.math.floor
import kotlin.math.max

/**
 * Expects entries as (category name, items) pairs, which may repeat names; onPick receives the
 * tapped category together with sort, onOpen an opened preview item, and onFocusItem the item that
 * becomes focused when the category changes.
 */
@Composable
private fun ListMode(title: String, entries: List<Pair<String, List<Item>>>, sort: Int,
    firstFocus: FocusRequester, pillFocus: FocusRequester,
    onPick: (String, List<Item>, Int) -> Unit, onOpen: (Item) -> Unit,
    onMove: (String, Int) -> Unit, onFocusItem: (Item) -> Unit) {
    val scope = rememberCoroutineScope()
    // index = posición en la lista mostrada (con duplicados) — no se pierde al haber nombres iguales
    var sel by remember { mutableIntStateOf((CatMemory.sel[title] ?: 0).coerceIn(0, max(entries.lastIndex, 0))) }
    var previewFocused by remember { mutableStateOf(false) }      // el foco está en la vista previa (derecha)
    // Set while the cursor should scroll into view and hand focus to the preview; the effect keyed
    // on it clears it when done.
    var pendingPreview by remember { mutableStateOf(false) }
    var focusedItem by remember { mutableStateOf<Item?>(null) }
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
    var movedName by remember { mutableStateOf<String?>(null) }   // tras mover: cursor sobre la categoría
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
        LazyColumn(
            modifier = Modifier.width(250.dp).fillMaxHeight(),                 // columna de categorías
            state = catState,
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Keys come from uniq, but the data is read from entries by the same index, so both
            // lists must stay aligned; a tap calls onPick before moving the cursor.
            itemsIndexed(uniq, key = { _, k -> k }) { i, _ ->
                val (name, items) = entries[i]
                CatEntryCard(
                    name = name,
                    selected = i == sel,
                    onSelect = { onPick(name, items, sort); sel = i },
                )
            }
        }
        // vista previa de la categoría seleccionada
        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 24.dp)
                .onFocusChanged { previewFocused = it.hasFocus },
        ) {
            // The preview is 60% of the available height, w is a quarter of that, and the visible
            // strip is three w wide.
            val maxH = maxHeight.times(0.6f)
            val w = maxH / 4

            BoxWithConstraints(
                modifier = Modifier.width(w * 3).heightIn(max = maxH)
            ) {

            // The padding is centerIndex units before the items and the remainder after; for 40
            // items that is 20w and 19w, and for an empty list both are zero.
            val centerIndex = displayList.size / 2

            androidx.compose.foundation.lazy.grid.LazyHorizontalGrid(
                state = previewState,
                rows = androidx.compose.foundation.lazy.grid.GridCells.Fixed(1),
                contentPadding = PaddingValues(
                    start = w * centerIndex.toFloat(),
                    end = w * (displayList.size - centerIndex - 1).coerceAtLeast(0).toFloat()
                ),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Keys combine the category name and position, so they are unique within a
                // category.
                itemsIndexed(displayList, key = { i, _ -> "${cur?.first}_$i" }) { idx, item ->
                    val first = idx == floor(previewState.firstVisibleItemIndex + previewState.firstVisibleItemScrollOffset.toFloat() / 100f).toInt()
                    val last = idx == floor((previewState.firstVisibleItemIndex + previewState.firstVisibleItemScrollOffset.toFloat() / 100f) + (3)).toInt()
                    Box {
                        com.brivenix.app.ui.common.PosterCard(
                            item = item,
                            selected = first || last,
                            modifier = Modifier.height(if (first || last) maxH else maxH * 0.6f),
                            logoHeight = if (first || last) maxH * 0.7f else maxH * 0.6f * 0.7f,
                            onClickFirst = { onOpen(item) },
                            focusRequester = when (idx) {
                                // Index 0 is checked before restoreIdx, so a restored index of 0
                                // uses catReq; that is why the restore effect asks catReq for
                                // index 0.
                                0 -> catReq
                                restoreIdx -> keepReq
                                else -> null
                            }
                        )
                        // Only the first marked card carries the arrow tag, and the tag holds
                        // pillFocus.
                        if (first) com.brivenix.app.ui.common.TopTag(
                            text = "→",
                            bg = NeonCyan,
                            fg = androidx.compose.ui.graphics.Color.Black,
                            modifier = Modifier.align(Alignment.TopStart).focusRequester(pillFocus))
                    }
                }
            }
            }
        }
}
}

/*
 * Renders one list-mode block row as a CatListRow and wires it to shared state owned by the
 * caller. selDelegate holds the selected index. The row at that index receives firstFocus, and
 * selecting a row writes its own index back. Picking opens the block with its display list and the
 * sort from sortFor. The preview action scrolls previewState to the top and then focuses
 * firstPreview. Movable blocks open a three-option popup; a choice closes it, stores the block
 * name in movedNameDelegate and passes the direction to onMove (MoveChoiceAction).
 */
package com.brivenix.app.ui.common

import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.data.StalkerMore
import com.brivenix.app.domain.Item

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Zeile eines Blocks im Listen-Modus, bei verschiebbaren Bloecken mit Verschiebe-Menue.
class ListModeItem(
    private val items: List<Pair<String, List<Item>>>,
    private val ctx: Context,
    private val firstFocus: FocusRequester,
    private val coroutineScope: CoroutineScope,
    private val previewState: LazyGridState,
    private val onMove: ((String, Int) -> Unit)?,
    private val onPick: (String, List<Item>, Int) -> Unit,
    private val sort: Int,
    private val selDelegate: MutableIntState,
    private val firstPreview: FocusRequester,
    private val movedNameDelegate: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val e = items[index]
        val menu = remember { mutableStateOf(false) }
        // Top entries show their own list; other blocks use StalkerMore.withAdded, and that list
        // drives both the count fallback and picking.
        val list = if (isTopEntry(e.first)) e.second else StalkerMore.withAdded(e.first, e.second)
        Box {
            val name = e.first
            val fallback = e.second.firstOrNull()?.kind
            // Gecachte Gesamtzahl bevorzugen, sonst die Laenge der Liste.
            val count = StalkerMore.total(ctx, e.first, setOfNotNull(fallback)) ?: list.size
            val isSelected = index == selDelegate.intValue
            // Only the selected row attaches firstFocus, so at most one row holds it.
            val focusModifier = if (index == selDelegate.intValue) Modifier.focusRequester(firstFocus) else Modifier
            val onSelect: () -> Unit = remember(index) {
                { selDelegate.intValue = index }
            }
            val previewScroll: () -> Unit = remember(coroutineScope, previewState) {
                {
                    // Scrolling runs first, so focus is requested only after the grid is back at
                    // its start.
                    coroutineScope.launch {
                        previewState.scrollToItem(0)
                        firstPreview.requestFocus()
                    }
                }
            }
            // Nur verschiebbare Bloecke oeffnen das Menue.
            val openMenu: (() -> Unit)? = if (onMove != null && !isTopEntry(e.first)) {
                // No keys are needed, since menu is itself remembered for this row.
                remember { ShowMoveMenuAction(menu) }
            } else {
                null
            }
            val onPickAction: () -> Unit = remember(onPick, e, list, sort) { PickAction(onPick, e, list, sort) }
            CatListRow(name, count, isSelected, focusModifier, onSelect, previewScroll, openMenu, onPickAction)

            val move = onMove
            if (menu.value && move != null) {
                // Option positions 0, 1 and 2 become directions -1, 1 and 0 (to the top) for onMove.
                val opts = listOf("Nach oben verschieben", "Nach unten verschieben", "An den Anfang verschieben")
                val dismissMenu: () -> Unit = remember { HideMoveMenuAction(menu) }
                // Example: option 2 on block X closes the popup, sets movedNameDelegate to X and
                // calls onMove(X, 0).
                val onPicked: (Int) -> Unit = remember(e, move) { MoveChoiceAction(e, move, menu, movedNameDelegate) }
                OptionPopup(opts, -1, dismissMenu, onPicked = onPicked)
            }
        }
    }
}

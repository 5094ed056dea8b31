/*
 * Renders one block as a CatTile in tile mode, passing it the block's name, its entries, a focus
 * modifier and a remembered pick action.
 */
package com.brivenix.app.ui.common

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.brivenix.app.domain.Item

// Kachel eines Blocks im Kachel-Modus; die erste Kachel bekommt den Start-Fokus.
class TileModeItem(
    private val items: List<Pair<String, List<Item>>>,
    private val firstFocus: FocusRequester,
    private val onPick: (String, List<Item>, Int) -> Unit,
    private val sort: Int
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val e = items[index]
        val name = e.first
        val entries = e.second
        // Index 0 always holds firstFocus, whatever the selection, so focus starts at the grid's
        // first tile.
        val mod = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier
        // Keyed on onPick, e and sort, so the TileModePickAction is rebuilt only when one of them
        // changes.
        val onPickTile = remember(onPick, e, sort) {
            TileModePickAction(onPick, e, sort)
        }
        CatTile(name, entries, mod, onPickTile)
    }
}

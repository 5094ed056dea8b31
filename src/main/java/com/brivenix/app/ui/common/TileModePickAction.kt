/*
 * A callable that opens a tile's block with its name, its unchanged item list and the sort that
 * sortFor returns for it.
 */
package com.brivenix.app.ui.common

import com.brivenix.app.domain.Item

// Oeffnet den Block einer Kachel mit der fuer ihn passenden Sortierung.
internal class TileModePickAction(
    private val onPick: (String, List<Item>, Int) -> Unit,
    private val e: Pair<String, List<Item>>,
    private val sort: Int
) : () -> Unit {
    override fun invoke() {
        onPick(e.first, e.second, sortFor(e.first, sort))
    }
}

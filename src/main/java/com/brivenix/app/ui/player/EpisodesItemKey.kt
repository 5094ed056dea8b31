/*
 * Builds each episode row's list key from its index and row.
 */
package com.brivenix.app.ui.player

internal class EpisodesItemKey(
    private val key: (Int, EpRow) -> Any,
    private val items: List<EpRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Builds each lazy-row key by passing the index and its channel from items to key.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

// clave de cada fila: aplica key al índice y al canal
class GuideRowKey(
    private val key: ((Int, Item) -> Any),
    private val items: List<Item>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

/*
 * Maps a lazy-list index to a key by passing index and element to key.
 */
package com.brivenix.app.ui.player

// clave de cada elemento: aplica key al índice y al elemento
class GuideAltKey<T>(
    private val key: ((Int, T) -> Any),
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

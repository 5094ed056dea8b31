/*
 * Per-section source pin when several playlists are merged: AreaSource keeps, per tab, the view
 * index of the playlist source that section shows (-1 = all sources); AreaCache hands out the
 * items of one source, filtered once per list, tab and source.
 */
package com.brivenix.app.data

import androidx.compose.runtime.mutableStateMapOf
import com.brivenix.app.domain.Item

object AreaSource {
    /** Tab -> pinned source view index; missing = all sources. */
    private val pins = mutableStateMapOf<Int, Int>()

    /** Pinned source of [tab], -1 when the section shows all sources. */
    fun get(tab: Int): Int = pins[tab] ?: -1

    /** Pins [tab] to source [k]; a negative [k] clears the pin. */
    fun set(tab: Int, k: Int) {
        if (k < 0) pins.remove(tab) else pins[tab] = k
    }
}

object AreaCache {
    private class Entry(val all: List<Item>, val k: Int, val items: List<Item>)
    private val cache = HashMap<Int, Entry>()

    /** Items of [all] that came from source [k]; the result is reused while [all] stays the same list. */
    @Synchronized
    fun get(all: List<Item>, tab: Int, k: Int): List<Item> {
        val e = cache[tab]
        if (e != null && e.all === all && e.k == k) return e.items
        val items = all.filter { it.src == k }
        cache[tab] = Entry(all, k, items)
        return items
    }
}

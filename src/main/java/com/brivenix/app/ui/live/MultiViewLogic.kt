/*
 * Picks the channels that fill the two multi-view slots.
 */
package com.brivenix.app.ui.live

import com.brivenix.app.domain.Item

/**
 * Pure multi-view logic, no Android deps.
 */
object MultiViewLogic {
    const val GRID = 0
    const val BIG = 1
    const val SLOTS = 2

    val LAYOUT_NAMES = listOf("Zwei gleich groß", "Einer groß, einer klein")

    /**
     * First two start channels: favorites first, then recently played,
     * then filled up from the list in order; duplicates dropped.
     * Returns at most 2 distinct channels; ids not in the list are skipped.
     */
    fun startChannels(live: List<Item>, favs: List<String>, hist: List<String>): List<Item> {
        val byId = live.associateBy { it.id }
        // Insertion order keeps priority, and putIfAbsent drops repeated ids.
        val out = LinkedHashMap<String, Item>()
        // With favs [b], hist [b, c] and live [a, b, c], the map already holds b and c here, so
        // the fill loop adds nothing.
        for (id in favs + hist) {
            byId[id]?.let { out.putIfAbsent(it.id, it) }
        }
        for (c in live) {
            if (out.size >= SLOTS) break
            out.putIfAbsent(c.id, c)
        }
        // take is still needed because favorites and history together can supply more than two
        // channels.
        return out.values.take(SLOTS)
    }
}

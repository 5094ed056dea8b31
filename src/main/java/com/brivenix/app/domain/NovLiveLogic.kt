/*
 * Filters, steps through and resolves channel lists, and works out what is airing now and next
 * from guide entries. Every function is pure: the caller passes in the channel list, the history
 * and the clock.
 */
package com.brivenix.app.domain

/** Channel selection, navigation and programme guide helpers. */
object NovLiveLogic {

    fun select(
        channels: List<Item>,
        group: String? = null,
        favorites: Set<String>? = null,
        recent: List<String>? = null,
        query: String = "",
    ): List<Item> {
        // Filters run in a fixed order: group, favorites, recent, then query. When recent is
        // given, the result follows the order of those ids, with duplicates and out-of-scope ids
        // dropped, so recent [b,a,b] over [a,b,c] gives [b,a].
        var scoped = channels
        if (group != null) scoped = scoped.filter { it.group == group }
        if (favorites != null) scoped = scoped.filter { it.id in favorites }
        recent?.let { ids ->
            val byId = scoped.associateBy { it.id }
            scoped = ids.distinct().mapNotNull(byId::get)
        }
        return if (query.isBlank()) scoped else ChannelSearch.filter(scoped, query)
    }

    fun adjacent(channels: List<Item>, id: String?, direction: Int): Item? {
        if (channels.isEmpty()) return null
        val index = channels.indexOfFirst { it.id == id }
        // An unknown or null id starts from an end of the list: a negative direction gives the
        // last channel, zero or positive the first.
        if (index < 0) return if (direction < 0) channels.last() else channels.first()
        // Direction is clamped to one step and floorMod wraps around, so index 0 with -1 in 5
        // channels lands on index 4.
        return channels[Math.floorMod(index + direction.coerceIn(-1, 1), channels.size)]
    }

    fun lastWatched(channels: List<Item>, history: List<String>): Item? {
        val byId = channels.associateBy { it.id }
        // The first history id that still matches a channel wins; otherwise this falls back to the
        // first channel, or null when the list is empty.
        return history.firstNotNullOfOrNull(byId::get) ?: channels.firstOrNull()
    }

    data class Programme(val now: EpgEntry?, val next: EpgEntry?, val progress: Float)

    fun programme(entries: List<EpgEntry>, nowSec: Long): Programme {
        /**
         * Entries whose end is not after their start are dropped, so the progress division below
         * never divides by zero.
         */
        val sorted = entries.filter { it.end > it.start }.sortedBy { it.start }
        val current = sorted.firstOrNull { nowSec in it.start until it.end }
        /**
         * Takes the first entry starting at or after the current programme's end, or at or after
         * now when nothing is airing.
         */
        val next = sorted.firstOrNull { it.start >= (current?.end ?: nowSec) }
        /**
         * For example, start 100, end 200 and now 150 give 0.5.
         */
        val progress = current?.let {
            ((nowSec - it.start).toDouble() / (it.end - it.start))
                .toFloat()
                .coerceIn(0f, 1f)
        } ?: 0f
        return Programme(current, next, progress)
    }
}

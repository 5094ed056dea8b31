/*
 * Merges a desired set of entries into the current list, keeping the active index and the
 * multiple-selection keys aligned with the merged result.
 */
package com.brivenix.app.domain

object ManagedPlaylistLogic {
    data class Plan(
        val lists: List<PL>,
        val active: Int,
        val multiple: Set<Int>,
    )

    fun plan(
        current: List<PL>,
        active: Int,
        multiple: Set<Int>,
        desired: List<PL>,
        previous: Set<String>,
    ): Plan {
        /**
         * Retains current entries whose url was neither previously managed nor desired again.
         */
        val removed = current.filter { old -> old.url !in previous && desired.none { it.url == old.url } }
        val lists = (removed + desired).distinctBy { it.url }
        val currentUrl = current.getOrNull(active)?.url
        /**
         * An active url missing from the result gives -1, clamped to 0; multiple keeps only
         * retained keys and adds every desired one.
         */
        return Plan(
            lists = lists,
            active = lists.indexOfFirst { it.url == currentUrl }.coerceAtLeast(0),
            multiple = (multiple intersect removed.map { it.url.trim().hashCode() }.toSet()) +
                desired.map { it.url.trim().hashCode() }.toSet(),
        )
    }
}

/*
 * Reorders a stored favorites list by moving an id among only the favorites currently shown,
 * leaving hidden ones in place.
 */
package com.brivenix.app.domain

/**
 * Custom ordering of favorites. Delegates the move itself to [CatOrderLogic].
 */
object FavOrderLogic {

    /**
     * Move [id] within the visible favorites list [shown], returning the full
     * merged ordering.
     *
     * Hidden ids keep their positions; the moved visible ids are written back
     * into the slots the visible ids occupied in the stored order.
     */
    fun move(
        all: List<String>,
        shown: List<String>,
        id: String,
        delta: Int,
    ): List<String> {
        val storedIds = all.distinct()
        val storedSet = storedIds.toHashSet()
        // Visible ids keep the shown order, restricted to stored ids; duplicates are removed so
        // each maps to one slot.
        val visible = shown.distinct().filter { it in storedSet }
        val movedVisible = CatOrderLogic.move(visible, id, delta)
        // Nothing moved: keep the stored order.
        if (movedVisible == visible) return all
        val visibleSet = visible.toHashSet()
        val slots = storedIds.indices.filter { storedIds[it] in visibleSet }
        if (slots.size != movedVisible.size) return all
        val merged = storedIds.toMutableList()
        // The rank-th moved id goes into the rank-th visible slot in stored order: stored [a, h,
        // b] with a move yielding [b, a] gives [b, h, a].
        slots.forEachIndexed { rank, slot -> merged[slot] = movedVisible[rank] }
        return merged
    }

    /** Move [id] to the top of the visible list [shown]. */
    fun toTop(all: List<String>, shown: List<String>, id: String): List<String> =
        move(all, shown, id, delta = -shown.size)
}

/*
 * Gathers the alternative sources of a movie and turns them into labelled `Variant`s for the
 * picker. `asVariants` gives every source a distinct label.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.domain.Variant

/**
 * Source selection: alternative sources of a movie and their labels.
 */
object Sources {

    /**
     * Other sources of the same movie: movies in [all] with the same mk and the
     * same language. Only movies count — anything else returns just the item.
     */
    fun alternatives(item: Item, all: List<Item>): List<Item> {
        // For any kind other than a movie, the list holds only the item itself.
        if (item.kind != Kind.MOVIE) return listOf(item)
        val mk = item.mk
        val same = all.filter { it.kind == Kind.MOVIE && it.lang == item.lang && it.mk == mk }
        // Reached when no movie in `all` matches, including when the item itself is not in `all`.
        if (same.isEmpty()) return listOf(item)
        // The current variant stays first; the rest follow in list order.
        return listOf(item) + same.filter { it.id != item.id }
    }

    /** Label + URL for the source selection; repeated labels get a number. */
    fun asVariants(list: List<Item>): List<Variant> {
        val counts = HashMap<String, Int>()
        return list.map { v ->
            val base = listOf(v.quality, v.group.take(18)).filterNotNull().joinToString(" · ")
                .ifBlank { "Quelle" }
            // Example: two sources labelled "HD · X" become "HD · X" and "HD · X (2)".
            val n = (counts.getOrDefault(base, 0)) + 1
            counts[base] = n
            Variant(v.url, if (n == 1) base else "$base ($n)", v.quality, v.lang)
        }
    }
}

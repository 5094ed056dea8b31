/*
 * Builds a map from each wanted id to its first position, then puts each live channel into its
 * id's slot, so the output follows the wanted-id order.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item

// Picks the live channels whose ids are wanted, in the order of the wanted ids,
// taking the first match per id and at most 10 channels.
internal fun List<String>.recentChannelsRecent(
    liveAll: List<Item>
): List<Item> =
    with(
        HashMap<String, Int>(size * 2)
            .apply { forEachIndexed { i, id -> this.putIfAbsent(id, i) } }
    ) {
        // A repeated wanted id leaves its later slots empty: for ids [b,a,b], slots 0 and 1 fill
        // and slot 2 stays null and is dropped.
        val ordered = arrayOfNulls<Item>(this@recentChannelsRecent.size)
        liveAll.forEach { item ->
            this[item.id]?.let { idx ->
                if (ordered[idx] == null) ordered[idx] = item
            }
        }
        ordered.filterNotNull().take(10)
    }

/*
 * Builds the quality variants of a live channel, labelling each one with a tag derived from its
 * rank.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LiveBundleLogic
import com.brivenix.app.domain.Variant

/**
 * Quality variants of this channel in [liveAll]: same base name + language,
 * never across languages. Highest rank first.
 */
internal fun liveVariants(
    me: Item,
    liveAll: List<Item>,
): List<Variant> {
    val name = LiveBundleLogic.baseName(me.title)
    // A title with an empty base name yields no variants, not even me itself.
    if (name.isEmpty()) return emptyList()
    return liveAll
        .filter { it.lang == me.lang && LiveBundleLogic.baseName(it.title) == name }
        .sortedWith(LiveRankComparator())
        .map { ch ->
            val r = LiveBundleLogic.rank(ch.title, ch.quality)
            // Only ranks 8, 7, 5, 4 and 2 get their own tag; any other rank, such as 3 or 6,
            // becomes Standard.
            val tag =
                when (r) {
                    8 -> "8K"
                    7 -> "4K"
                    5 -> "Full HD"
                    4 -> "HD"
                    2 -> "SD"
                    else -> "Standard"
                }
            // Example: a channel of rank 5 titled News gives "Full HD  ·  News", and with a null
            // quality the third field becomes "Full HD".
            Variant(ch.url, "$tag  ·  ${ch.title}", ch.quality ?: tag, ch.lang)
        }
}

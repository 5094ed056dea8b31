/*
 * Orders items by LiveBundleLogic.rank, highest first: b's rank is compared against a's, so rank 7
 * sorts ahead of rank 4.
 */
package com.brivenix.app.ui.player

import com.brivenix.app.domain.Item
import com.brivenix.app.domain.LiveBundleLogic

internal class LiveRankComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int = compareValues(LiveBundleLogic.rank((b as Item).title, b.quality), LiveBundleLogic.rank((a as Item).title, a.quality))
}

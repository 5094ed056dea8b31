package com.brivenix.app.ui.settings

import com.brivenix.app.data.Epg
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind

/**
 * Returns the number of live items and how many of them Epg.supported accepts.
 */
internal fun liveCounts(all: List<Item>): Pair<Int, Int> {
    val list = all.filter { it.kind == Kind.LIVE }
    return Pair(list.size, list.count { Epg.supported(it) })
}

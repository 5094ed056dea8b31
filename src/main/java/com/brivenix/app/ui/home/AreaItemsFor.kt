package com.brivenix.app.ui.home

import com.brivenix.app.data.AreaCache
import com.brivenix.app.domain.Item

// AreaCache lookup when k ≥ 0, else the full list.
internal fun areaItemsFor(
    allRaw: List<Item>,
    tab: Int,
    areaK: Int,
): List<Item> =
    if (areaK < 0) allRaw
    else AreaCache.get(allRaw, tab, areaK)

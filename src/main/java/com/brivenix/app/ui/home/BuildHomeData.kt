/*
 * Produces home data from the item list, the wantNovaiptv flag and the trend set, then combines it
 * with HomeCache.last().
 */
package com.brivenix.app.ui.home

import androidx.compose.runtime.MutableState
import com.brivenix.app.data.HomeCache
import com.brivenix.app.data.HomeData
import com.brivenix.app.data.buildHome
import com.brivenix.app.data.keepLiveLists
import com.brivenix.app.domain.Item

// Builds the home data and keeps the live lists of the last cached
// home data.
internal fun buildHomeData(
    all: List<Item>,
    wantNovaiptv: Boolean,
    trendDelegate: MutableState<Set<String>>,
): HomeData {
    // The trend set is read once here, so later changes to trendDelegate take effect only on
    // another call.
    return keepLiveLists(
        buildHome(all, wantNovaiptv, trendDelegate.value),
        HomeCache.last(),
    )
}

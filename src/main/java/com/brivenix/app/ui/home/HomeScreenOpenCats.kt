/*
 * Builds a category request for the movie tab (tab 1) or the series tab (any other tab) and hands
 * it to onCategories. Imported-list groups for that kind are merged with both the g-derived groups
 * and the matching prebuilt map.
 */
package com.brivenix.app.ui.home

import android.content.Context
import com.brivenix.app.data.HomeData
import com.brivenix.app.data.ImportedLists
import com.brivenix.app.domain.Item
import com.brivenix.app.domain.Kind
import com.brivenix.app.ui.common.CatReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openCats(
    data: HomeData, ctx: Context, tab: Int,
    byId: Map<String, Item>, movieP: Map<String, List<Item>>,
    seriesP: Map<String, List<Item>>,
    onCategories: (CatReq) -> Unit, vodNoun: String,
    vodBase: List<Item>
) {
    // Genre groups are only built when the source provides genres.
    val vodBg = if (data.genresOk)
        // groupsForVod runs on Dispatchers.Default, so it stays off the caller's thread.
        withContext(Dispatchers.Default) { groupsForVod(vodBase) } else emptyMap()
    val imp = ImportedLists.groups(ctx, if (tab == 1) Kind.MOVIE else Kind.SERIES, byId)
    val p = if (tab == 1) movieP else seriesP
    // With Map plus, a key in vodBg or p replaces an imported group with the same key.
    onCategories(CatReq(vodNoun + " · Kategorien", imp + vodBg, imp + p, 0,
        area = if (tab == 1) "movie" else "series"))
}

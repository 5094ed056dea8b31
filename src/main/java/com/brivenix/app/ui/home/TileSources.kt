/*
 * Bundles four item lists; sizes recomputes their counts, in field order, on each read.
 */
package com.brivenix.app.ui.home

import com.brivenix.app.domain.Item

data class TileSources(
    val topMovies: List<Item>, val topSeries: List<Item>,
    val favoriteVod: List<Item>, val watchList: List<Item>,
) {
    internal val sizes get() = listOf(topMovies.size, topSeries.size, favoriteVod.size, watchList.size)
}

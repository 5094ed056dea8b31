/*
 * Declares the contract only: watchedIdsNow returns a snapshot synchronously, backdrop and
 * similarInPlaylist suspend, and checkNewEpisodes returns nothing.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item

// Hilfen rings um einzelne Titel: ähnliche Titel in der Playlist, Backdrop
// und der Abgleich der gemerkten Serien auf neue Folgen.
interface CatalogExtrasRepository {
    fun watchedIdsNow(): Set<String>
    suspend fun backdrop(item: Item): String?
    suspend fun similarInPlaylist(source: Item): List<Item>?
    fun checkNewEpisodes(favoriteSeries: List<Item>)
}

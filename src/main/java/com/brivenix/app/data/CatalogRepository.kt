/*
 * Exposes the catalog, favorites, watched ids and filter version as flows, while loading is a
 * plain property read at access.
 */
package com.brivenix.app.data

import com.brivenix.app.domain.Item
import kotlinx.coroutines.flow.Flow

// Vertrag der Katalogdaten: Liste, Ladezustand, Favoriten, gesehen und
// Filterversion.
interface CatalogRepository {
    val catalog: Flow<List<Item>>
    val loading: Boolean
    val favoriteIds: Flow<List<String>>
    val watchedIds: Flow<List<String>>
    val filterVersion: Flow<Int>
}

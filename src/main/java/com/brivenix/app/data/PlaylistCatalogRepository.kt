/*
 * Exposes global playlist, library, history and parental state as Flows through snapshotFlow,
 * which re-reads its block whenever a Compose state it read changes.
 */
package com.brivenix.app.data

import androidx.compose.runtime.snapshotFlow

import com.brivenix.app.domain.Item

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/** [CatalogRepository] auf Basis von PlaylistStore, Library, History und Parental. */
@Singleton
class PlaylistCatalogRepository @Inject constructor() : CatalogRepository {
    // Identitätsvergleich: nur eine neue Liste gilt als Änderung.
    override val catalog: Flow<List<Item>> =
        snapshotFlow { PlaylistStore.channels }.distinctUntilChanged { a, b -> a === b }

    /**
     * toList builds a new list, so distinctUntilChanged compares contents and emits only when the
     * IDs really differ.
     */
    override val favoriteIds: Flow<List<String>> =
        snapshotFlow { Library.favs.toList() }.distinctUntilChanged()

    override val watchedIds: Flow<List<String>> =
        snapshotFlow { History.ids.toList() }.distinctUntilChanged()

    /**
     * Needs no extra filter, because snapshotFlow already skips values equal to the last one.
     */
    override val filterVersion: Flow<Int> =
        snapshotFlow { Parental.version }

    /**
     * This is a plain getter, not a Flow, so callers get the current value and are not notified of
     * changes.
     */
    override val loading: Boolean get() = PlaylistStore.loading
}

/*
 * Maps each repository interface to its concrete implementation in the singleton Hilt component,
 * so consumers depend only on the interface. Dagger never calls the @Binds methods; it reads their
 * signatures, so each implementation type must itself be injectable and a subtype of its
 * interface.
 */
package com.brivenix.app.di

import com.brivenix.app.data.CatalogExtrasRepository
import com.brivenix.app.data.CatalogRepository
import com.brivenix.app.data.DetailRepository
import com.brivenix.app.data.EspnSportRepository
import com.brivenix.app.data.HomeRepository
import com.brivenix.app.data.LiveRepository
import com.brivenix.app.data.MetadataCatalogExtrasRepository
import com.brivenix.app.data.MetadataHomeRepository
import com.brivenix.app.data.PlaylistCatalogRepository
import com.brivenix.app.data.PlaylistSearchRepository
import com.brivenix.app.data.SearchRepository
import com.brivenix.app.data.SettingsRepository
import com.brivenix.app.data.SportRepository
import com.brivenix.app.data.StoreDetailRepository
import com.brivenix.app.data.StoreLiveRepository
import com.brivenix.app.data.StoreSettingsRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    /**
     * Live, detail and settings come from the Store-named implementations.
     */
    @Binds abstract fun bindLiveRepository(impl: StoreLiveRepository): LiveRepository
    @Binds abstract fun bindDetailRepository(impl: StoreDetailRepository): DetailRepository
    @Binds abstract fun bindSettingsRepository(impl: StoreSettingsRepository): SettingsRepository
    /**
     * Home and catalog extras are served by the Metadata-named implementations.
     */
    @Binds abstract fun bindHomeRepository(impl: MetadataHomeRepository): HomeRepository
    @Binds abstract fun bindCatalogExtrasRepository(impl: MetadataCatalogExtrasRepository): CatalogExtrasRepository
    /**
     * Catalog and search both use Playlist-named implementations.
     */
    @Binds abstract fun bindCatalogRepository(impl: PlaylistCatalogRepository): CatalogRepository
    @Binds abstract fun bindSearchRepository(impl: PlaylistSearchRepository): SearchRepository
    @Binds abstract fun bindSportRepository(impl: EspnSportRepository): SportRepository
}

/*
 * Dagger uses this to build PlaylistSearchRepository objects from a Context and a
 * CatalogRepository. create keeps both providers, and get reads each once per call, then builds a
 * repository through newInstance.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlaylistSearchRepository_Factory implements Factory<PlaylistSearchRepository> {
    private final Provider<Context> contextProvider;

    /**
     * This is typed to the CatalogRepository type, not to a concrete class, so the binding Dagger
     * supplies decides which catalog source the search repository uses.
     */
    private final Provider<CatalogRepository> catalogsProvider;

    private PlaylistSearchRepository_Factory(Provider<Context> contextProvider,
            Provider<CatalogRepository> catalogsProvider) {
        this.contextProvider = contextProvider;
        this.catalogsProvider = catalogsProvider;
    }

    @Override
    public PlaylistSearchRepository get() {
        // The Context is read before the catalog; each call yields a separate repository around
        // the values read.
        return newInstance(contextProvider.get(), catalogsProvider.get());
    }

    public static PlaylistSearchRepository_Factory create(Provider<Context> contextProvider,
            Provider<CatalogRepository> catalogsProvider) {
        return new PlaylistSearchRepository_Factory(contextProvider, catalogsProvider);
    }

    /**
     * The static form lets callers outside Dagger build a search repository from values they
     * already hold.
     */
    public static PlaylistSearchRepository newInstance(Context context, CatalogRepository catalogs) {
        return new PlaylistSearchRepository(context, catalogs);
    }
}

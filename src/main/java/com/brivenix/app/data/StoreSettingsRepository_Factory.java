/*
 * Dagger uses this to build StoreSettingsRepository objects from a Context and a
 * CatalogRepository. create holds a provider for each, and every get reads both and hands them
 * through newInstance to the repository constructor.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StoreSettingsRepository_Factory implements Factory<StoreSettingsRepository> {
    private final Provider<Context> contextProvider;

    /**
     * The field is typed to CatalogRepository, so the binding supplied for that type decides which
     * catalog implementation the settings repository receives.
     */
    private final Provider<CatalogRepository> catalogsProvider;

    private StoreSettingsRepository_Factory(Provider<Context> contextProvider,
            Provider<CatalogRepository> catalogsProvider) {
        this.contextProvider = contextProvider;
        this.catalogsProvider = catalogsProvider;
    }

    @Override
    public StoreSettingsRepository get() {
        // The Context is read first and the catalog second, and both are read again on each call,
        // so repeated calls give separate repositories.
        return newInstance(contextProvider.get(), catalogsProvider.get());
    }

    public static StoreSettingsRepository_Factory create(Provider<Context> contextProvider,
            Provider<CatalogRepository> catalogsProvider) {
        return new StoreSettingsRepository_Factory(contextProvider, catalogsProvider);
    }

    /**
     * The static form lets callers outside Dagger build the repository directly.
     */
    public static StoreSettingsRepository newInstance(Context context, CatalogRepository catalogs) {
        return new StoreSettingsRepository(context, catalogs);
    }
}

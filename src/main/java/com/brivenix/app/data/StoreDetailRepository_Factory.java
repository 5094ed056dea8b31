/*
 * Dagger uses this to build StoreDetailRepository objects. get reads a Context from the stored
 * provider and passes it through newInstance, creating a new repository on every call.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StoreDetailRepository_Factory implements Factory<StoreDetailRepository> {
    private final Provider<Context> contextProvider;

    private StoreDetailRepository_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Nothing is cached here, so any single-instance behaviour has to come from how Dagger scopes
     * this binding.
     */
    @Override
    public StoreDetailRepository get() {
        return newInstance(contextProvider.get());
    }

    public static StoreDetailRepository_Factory create(Provider<Context> contextProvider) {
        return new StoreDetailRepository_Factory(contextProvider);
    }

    /**
     * The static form lets code that already holds a Context build the repository without a
     * provider.
     */
    public static StoreDetailRepository newInstance(Context context) {
        return new StoreDetailRepository(context);
    }
}

/*
 * Dagger uses this to build MetadataHomeRepository objects. get reads a Context from the stored
 * provider and builds a new repository through newInstance each time.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MetadataHomeRepository_Factory implements Factory<MetadataHomeRepository> {
    private final Provider<Context> contextProvider;

    private MetadataHomeRepository_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public MetadataHomeRepository get() {
        // Repeated calls never reuse an earlier repository; any sharing depends on how the
        // provider is scoped.
        return newInstance(contextProvider.get());
    }

    public static MetadataHomeRepository_Factory create(Provider<Context> contextProvider) {
        return new MetadataHomeRepository_Factory(contextProvider);
    }

    /**
     * The static form lets code outside Dagger build the repository directly from a Context.
     */
    public static MetadataHomeRepository newInstance(Context context) {
        return new MetadataHomeRepository(context);
    }
}

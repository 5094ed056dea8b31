/*
 * Dagger uses this to build MetadataCatalogExtrasRepository objects, one per get call. The only
 * input is a Context, read from the provider held since create and passed through newInstance to
 * the constructor.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MetadataCatalogExtrasRepository_Factory implements Factory<MetadataCatalogExtrasRepository> {
    /**
     * The Context is read here on each get rather than at construction, so no Context is asked for
     * until a repository is actually needed.
     */
    private final Provider<Context> contextProvider;

    private MetadataCatalogExtrasRepository_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public MetadataCatalogExtrasRepository get() {
        // No object is cached; two calls give two separate repositories.
        return newInstance(contextProvider.get());
    }

    public static MetadataCatalogExtrasRepository_Factory create(Provider<Context> contextProvider) {
        return new MetadataCatalogExtrasRepository_Factory(contextProvider);
    }

    public static MetadataCatalogExtrasRepository newInstance(Context context) {
        return new MetadataCatalogExtrasRepository(context);
    }
}

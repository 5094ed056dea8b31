/*
 * Dagger uses this to build PlaylistCatalogRepository objects, which take no inputs. A single
 * factory serves everyone, and get creates a new repository on each call.
 */
package com.brivenix.app.data;

import dagger.internal.Factory;

public final class PlaylistCatalogRepository_Factory implements Factory<PlaylistCatalogRepository> {
    @Override
    public PlaylistCatalogRepository get() {
        return newInstance();
    }

    public static PlaylistCatalogRepository_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static PlaylistCatalogRepository newInstance() {
        return new PlaylistCatalogRepository();
    }

    /**
     * Holding INSTANCE in a nested class defers creating it until create is first called.
     */
    private static final class InstanceHolder {
        static final PlaylistCatalogRepository_Factory INSTANCE = new PlaylistCatalogRepository_Factory();
    }
}

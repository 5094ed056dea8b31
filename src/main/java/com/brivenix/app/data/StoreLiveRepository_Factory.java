/*
 * Dagger uses this to build StoreLiveRepository objects. create keeps a Context provider, and each
 * get reads that provider and passes the result through newInstance to the constructor.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StoreLiveRepository_Factory implements Factory<StoreLiveRepository> {
    private final Provider<Context> contextProvider;

    private StoreLiveRepository_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public StoreLiveRepository get() {
        // Each call builds another repository; none of the earlier ones are returned again.
        return newInstance(contextProvider.get());
    }

    public static StoreLiveRepository_Factory create(Provider<Context> contextProvider) {
        return new StoreLiveRepository_Factory(contextProvider);
    }

    /**
     * The static form allows direct construction when a Context is already at hand.
     */
    public static StoreLiveRepository newInstance(Context context) {
        return new StoreLiveRepository(context);
    }
}

/*
 * Dagger uses this to build EspnSportRepository objects. create keeps the Context provider, and
 * each get reads a Context from it and passes that to newInstance, which calls the constructor.
 */
package com.brivenix.app.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EspnSportRepository_Factory implements Factory<EspnSportRepository> {
    private final Provider<Context> contextProvider;

    private EspnSportRepository_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public EspnSportRepository get() {
        // The provider is asked on every call, not once, so each repository gets whatever Context
        // the provider returns at that moment.
        return newInstance(contextProvider.get());
    }

    public static EspnSportRepository_Factory create(Provider<Context> contextProvider) {
        return new EspnSportRepository_Factory(contextProvider);
    }

    /**
     * Callers that already hold a Context can skip the provider entirely.
     */
    public static EspnSportRepository newInstance(Context context) {
        return new EspnSportRepository(context);
    }
}

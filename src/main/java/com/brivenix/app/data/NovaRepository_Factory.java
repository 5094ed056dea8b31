/*
 * Dagger uses this to build NovaRepository objects from three inputs: a Context, a NovaVault and a
 * DeviceMacProvider. create stores one provider for each. Every get reads all three and passes
 * them through newInstance, in that order, to the repository constructor.
 */
package com.brivenix.app.data;

import android.content.Context;

import com.brivenix.app.domain.DeviceMacProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NovaRepository_Factory implements Factory<NovaRepository> {
    private final Provider<Context> contextProvider;

    private final Provider<NovaVault> vaultProvider;

    private final Provider<DeviceMacProvider> deviceMacProvider;

    /**
     * The constructor is private, so create is the only way to obtain a factory, and it never
     * checks the providers for null.
     */
    private NovaRepository_Factory(Provider<Context> contextProvider,
            Provider<NovaVault> vaultProvider, Provider<DeviceMacProvider> deviceMacProvider) {
        this.contextProvider = contextProvider;
        this.vaultProvider = vaultProvider;
        this.deviceMacProvider = deviceMacProvider;
    }

    @Override
    public NovaRepository get() {
        // The arguments are read left to right, Context first, then vault, then MAC provider. Each
        // call reads them anew, so two repositories share a vault only if the vault provider
        // returns the same object.
        return newInstance(contextProvider.get(), vaultProvider.get(), deviceMacProvider.get());
    }

    public static NovaRepository_Factory create(Provider<Context> contextProvider,
            Provider<NovaVault> vaultProvider, Provider<DeviceMacProvider> deviceMacProvider) {
        return new NovaRepository_Factory(contextProvider, vaultProvider, deviceMacProvider);
    }

    public static NovaRepository newInstance(Context context, NovaVault vault,
            DeviceMacProvider deviceMacProvider) {
        return new NovaRepository(context, vault, deviceMacProvider);
    }
}

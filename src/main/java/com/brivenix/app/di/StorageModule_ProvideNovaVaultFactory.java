/*
 * Supplies a NovaVault to Dagger: get pulls a Context from the injected provider and passes it to
 * StorageModule.provideNovaVault. No result is kept here, so each get call runs the module method
 * again unless the component caches the result.
 */
package com.brivenix.app.di;

import android.content.Context;

import com.brivenix.app.data.NovaVault;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class StorageModule_ProvideNovaVaultFactory implements Factory<NovaVault> {
  private final Provider<Context> contextProvider;

  private StorageModule_ProvideNovaVaultFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NovaVault get() {
    return provideNovaVault(contextProvider.get());
  }

  public static StorageModule_ProvideNovaVaultFactory create(Provider<Context> contextProvider) {
    return new StorageModule_ProvideNovaVaultFactory(contextProvider);
  }

  public static NovaVault provideNovaVault(Context context) {
    // If the module returns null, the check throws at this point instead of handing a null
    // NovaVault to the classes that depend on it.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideNovaVault(context));
  }
}

/*
 * Supplies a DeviceMacProvider to Dagger by fetching a DeviceMacAddress from the injected provider
 * and handing it to StorageModule.provideDeviceMac. The factory holds no instance itself, so every
 * get call runs the module method again, and any single shared instance has to come from the
 * component that wraps this factory.
 */
package com.brivenix.app.di;

import com.brivenix.app.data.DeviceMacAddress;
import com.brivenix.app.domain.DeviceMacProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class StorageModule_ProvideDeviceMacFactory implements Factory<DeviceMacProvider> {
  private final Provider<DeviceMacAddress> readerProvider;

  private StorageModule_ProvideDeviceMacFactory(Provider<DeviceMacAddress> readerProvider) {
    this.readerProvider = readerProvider;
  }

  @Override
  public DeviceMacProvider get() {
    return provideDeviceMac(readerProvider.get());
  }

  public static StorageModule_ProvideDeviceMacFactory create(
      Provider<DeviceMacAddress> readerProvider) {
    return new StorageModule_ProvideDeviceMacFactory(readerProvider);
  }

  public static DeviceMacProvider provideDeviceMac(DeviceMacAddress reader) {
    // checkNotNullFromProvides throws if the module method returns null, so a null binding fails
    // here and not later in code that uses it.
    return Preconditions.checkNotNullFromProvides(StorageModule.INSTANCE.provideDeviceMac(reader));
  }
}

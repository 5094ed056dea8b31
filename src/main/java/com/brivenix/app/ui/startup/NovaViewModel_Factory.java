/*
 * Builds NovaViewModel for dependency injection: create() stores a DeviceRepository provider, and
 * each get() fetches a repository from it and passes it through newInstance to the constructor, so
 * each call gives a new instance.
 */
package com.brivenix.app.ui.startup;

import com.brivenix.app.data.DeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NovaViewModel_Factory implements Factory<NovaViewModel> {
  private final Provider<DeviceRepository> repositoryProvider;

  private NovaViewModel_Factory(Provider<DeviceRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NovaViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static NovaViewModel_Factory create(Provider<DeviceRepository> repositoryProvider) {
    return new NovaViewModel_Factory(repositoryProvider);
  }

  public static NovaViewModel newInstance(DeviceRepository repository) {
    return new NovaViewModel(repository);
  }
}

/*
 * Builds SportViewModel for dependency injection: create() stores a SportRepository provider and a
 * CoroutineDispatcher provider, and each get() fetches both and passes them to newInstance, which
 * calls the constructor.
 */
package com.brivenix.app.ui.sport;

import com.brivenix.app.data.SportRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SportViewModel_Factory implements Factory<SportViewModel> {
  private final Provider<SportRepository> repositoryProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private SportViewModel_Factory(Provider<SportRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    this.repositoryProvider = repositoryProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public SportViewModel get() {
    // Both providers are resolved again on every call, giving a new SportViewModel each time.
    return newInstance(repositoryProvider.get(), backgroundProvider.get());
  }

  public static SportViewModel_Factory create(Provider<SportRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new SportViewModel_Factory(repositoryProvider, backgroundProvider);
  }

  /**
   * Static, for callers that hold both dependencies directly and need no providers.
   */
  public static SportViewModel newInstance(SportRepository repository,
      CoroutineDispatcher background) {
    return new SportViewModel(repository, background);
  }
}

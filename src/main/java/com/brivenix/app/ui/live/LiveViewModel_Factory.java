/*
 * Builds LiveViewModel instances for Dagger from a LiveRepository provider and a background
 * CoroutineDispatcher provider. get resolves both providers and passes them to newInstance. create
 * only stores the providers, so nothing is resolved until get runs.
 */
package com.brivenix.app.ui.live;

import com.brivenix.app.data.LiveRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class LiveViewModel_Factory implements Factory<LiveViewModel> {
  private final Provider<LiveRepository> repositoryProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private LiveViewModel_Factory(Provider<LiveRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    this.repositoryProvider = repositoryProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public LiveViewModel get() {
    // Both providers are resolved again on each call, and every call returns a new LiveViewModel.
    // The repository goes first, then the dispatcher, to match the constructor.
    return newInstance(repositoryProvider.get(), backgroundProvider.get());
  }

  public static LiveViewModel_Factory create(Provider<LiveRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new LiveViewModel_Factory(repositoryProvider, backgroundProvider);
  }

  /**
   * Static, so callers holding both dependencies can build the view model without providers.
   */
  public static LiveViewModel newInstance(LiveRepository repository, CoroutineDispatcher background) {
    return new LiveViewModel(repository, background);
  }
}

/*
 * Builds DetailViewModel instances for Dagger from two providers, one for a DetailRepository and
 * one for a background CoroutineDispatcher. get resolves both providers and passes them to
 * newInstance. create only wraps the providers, so nothing is resolved until get runs.
 */
package com.brivenix.app.ui.detail;

import com.brivenix.app.data.DetailRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  private final Provider<DetailRepository> repositoryProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private DetailViewModel_Factory(Provider<DetailRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    this.repositoryProvider = repositoryProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public DetailViewModel get() {
    // Both providers are resolved again on every call, and each call returns a new
    // DetailViewModel. The arguments go in constructor order: the repository first, then the
    // dispatcher.
    return newInstance(repositoryProvider.get(), backgroundProvider.get());
  }

  public static DetailViewModel_Factory create(Provider<DetailRepository> repositoryProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new DetailViewModel_Factory(repositoryProvider, backgroundProvider);
  }

  /**
   * Static, so a caller that already holds both dependencies can build the view model without any
   * providers.
   */
  public static DetailViewModel newInstance(DetailRepository repository,
      CoroutineDispatcher background) {
    return new DetailViewModel(repository, background);
  }
}

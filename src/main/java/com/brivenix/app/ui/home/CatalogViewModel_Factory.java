/*
 * Builds CatalogViewModel instances for Dagger from a CatalogExtrasRepository provider and a
 * background CoroutineDispatcher provider. get resolves both providers and passes them to
 * newInstance. create only stores the providers, so no dependency is resolved until get is called.
 */
package com.brivenix.app.ui.home;

import com.brivenix.app.data.CatalogExtrasRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CatalogViewModel_Factory implements Factory<CatalogViewModel> {
  private final Provider<CatalogExtrasRepository> extrasProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private CatalogViewModel_Factory(Provider<CatalogExtrasRepository> extrasProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    this.extrasProvider = extrasProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public CatalogViewModel get() {
    // Each call resolves both providers again and returns a new CatalogViewModel. The extras
    // repository goes first, then the dispatcher, to match the constructor.
    return newInstance(extrasProvider.get(), backgroundProvider.get());
  }

  public static CatalogViewModel_Factory create(
      Provider<CatalogExtrasRepository> extrasProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new CatalogViewModel_Factory(extrasProvider, backgroundProvider);
  }

  /**
   * Static, so callers that already have both dependencies can build the view model without
   * providers.
   */
  public static CatalogViewModel newInstance(CatalogExtrasRepository extras,
      CoroutineDispatcher background) {
    return new CatalogViewModel(extras, background);
  }
}

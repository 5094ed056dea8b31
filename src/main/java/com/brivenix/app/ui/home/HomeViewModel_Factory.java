/*
 * Builds HomeViewModel instances for Dagger from three providers: a CatalogRepository, a
 * HomeRepository and a background CoroutineDispatcher. get resolves all three and passes them to
 * newInstance. create only stores the providers, so no dependency is resolved before get is
 * called.
 */
package com.brivenix.app.ui.home;

import com.brivenix.app.data.CatalogRepository;
import com.brivenix.app.data.HomeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<CatalogRepository> catalogProvider;

  private final Provider<HomeRepository> homeProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private HomeViewModel_Factory(Provider<CatalogRepository> catalogProvider,
      Provider<HomeRepository> homeProvider, Provider<CoroutineDispatcher> backgroundProvider) {
    this.catalogProvider = catalogProvider;
    this.homeProvider = homeProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public HomeViewModel get() {
    // Each call resolves all three providers again and returns a new HomeViewModel. The order is
    // catalog, then home, then dispatcher, and it must match the constructor.
    return newInstance(catalogProvider.get(), homeProvider.get(), backgroundProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<CatalogRepository> catalogProvider,
      Provider<HomeRepository> homeProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new HomeViewModel_Factory(catalogProvider, homeProvider, backgroundProvider);
  }

  /**
   * Static, so callers that already hold all three dependencies can build the view model without
   * providers.
   */
  public static HomeViewModel newInstance(CatalogRepository catalog, HomeRepository home,
      CoroutineDispatcher background) {
    return new HomeViewModel(catalog, home, background);
  }
}

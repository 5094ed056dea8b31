/*
 * Builds SearchViewModel for dependency injection: create() stores three providers, and each call
 * to get() pulls a SearchRepository, SettingsRepository and CoroutineDispatcher from them and
 * passes them to newInstance, which calls the constructor.
 */
package com.brivenix.app.ui.search;

import com.brivenix.app.data.SearchRepository;
import com.brivenix.app.data.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SearchRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private SearchViewModel_Factory(Provider<SearchRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public SearchViewModel get() {
    // Every call resolves all three providers again and returns a new SearchViewModel, with
    // arguments in constructor order: repository, settings, background.
    return newInstance(repositoryProvider.get(), settingsProvider.get(), backgroundProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<SearchRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new SearchViewModel_Factory(repositoryProvider, settingsProvider, backgroundProvider);
  }

  /**
   * Static, so a caller that already holds the three dependencies can construct the view model
   * without any providers.
   */
  public static SearchViewModel newInstance(SearchRepository repository, SettingsRepository settings,
      CoroutineDispatcher background) {
    return new SearchViewModel(repository, settings, background);
  }
}

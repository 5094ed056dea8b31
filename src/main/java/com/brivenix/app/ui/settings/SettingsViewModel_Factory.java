/*
 * Builds SettingsViewModel for dependency injection: create() stores a SettingsRepository provider
 * and a CoroutineDispatcher provider, and each get() fetches both and hands them to newInstance,
 * which calls the constructor.
 */
package com.brivenix.app.ui.settings;

import com.brivenix.app.data.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<CoroutineDispatcher> backgroundProvider;

  private SettingsViewModel_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    this.settingsProvider = settingsProvider;
    this.backgroundProvider = backgroundProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Both providers are resolved afresh on every call, so each call yields a new
    // SettingsViewModel.
    return newInstance(settingsProvider.get(), backgroundProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineDispatcher> backgroundProvider) {
    return new SettingsViewModel_Factory(settingsProvider, backgroundProvider);
  }

  /**
   * Static, for callers that already hold both dependencies and need no providers.
   */
  public static SettingsViewModel newInstance(SettingsRepository settings,
      CoroutineDispatcher background) {
    return new SettingsViewModel(settings, background);
  }
}

/*
 * Registers SettingsViewModel in two class-keyed maps: BindsModule maps its key to the injected
 * instance typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.brivenix.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        SettingsViewModel.class
    )
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so the entry matters only by its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(
        SettingsViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}

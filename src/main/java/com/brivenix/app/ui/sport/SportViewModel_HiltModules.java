/*
 * Registers SportViewModel in two class-keyed maps: BindsModule maps its key to the injected
 * instance typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.brivenix.app.ui.sport;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SportViewModel_HiltModules {
  private SportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        SportViewModel.class
    )
    public abstract ViewModel binds(SportViewModel vm);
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
        SportViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}

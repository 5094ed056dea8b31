/*
 * Registers NovaViewModel in two class-keyed maps: BindsModule maps its key to the injected
 * instance typed as ViewModel, and KeyModule maps the same key to the constant true.
 */
package com.brivenix.app.ui.startup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NovaViewModel_HiltModules {
  private NovaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NovaViewModel.class)
    public abstract ViewModel binds(NovaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the presence of the key counts.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NovaViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

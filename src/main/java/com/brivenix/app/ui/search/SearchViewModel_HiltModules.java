/*
 * Registers SearchViewModel in two class-keyed maps: BindsModule maps its key to the injected
 * instance typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.brivenix.app.ui.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SearchViewModel_HiltModules {
  private SearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        SearchViewModel.class
    )
    public abstract ViewModel binds(SearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the key's presence matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(
        SearchViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}

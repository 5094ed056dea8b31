/*
 * Wraps KeyModule.provide as a Factory<Boolean>: create() returns one shared instance, and get()
 * boxes the true that provide() forwards.
 */
package com.brivenix.app.ui.startup;

import dagger.internal.Factory;

public final class NovaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NovaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NovaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder defers building INSTANCE until create() first touches it.
   */
  private static final class InstanceHolder {
    static final NovaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NovaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

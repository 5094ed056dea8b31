/*
 * Holds the NovaViewModel class name used as BindsModule's lazy map key.
 */
package com.brivenix.app.ui.startup;

public final class NovaViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.startup.NovaViewModel";

  static NovaViewModel keepFieldType;
}

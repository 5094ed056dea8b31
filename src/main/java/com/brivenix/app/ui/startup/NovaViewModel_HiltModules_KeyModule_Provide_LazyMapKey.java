/*
 * Holds the NovaViewModel class name used as KeyModule's lazy map key.
 */
package com.brivenix.app.ui.startup;

public final class NovaViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.startup.NovaViewModel";

  static NovaViewModel keepFieldType;
}

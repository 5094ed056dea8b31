/*
 * Holds the SportViewModel class name used as KeyModule's lazy map key.
 */
package com.brivenix.app.ui.sport;

public final class SportViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.sport.SportViewModel";

  static SportViewModel keepFieldType;
}

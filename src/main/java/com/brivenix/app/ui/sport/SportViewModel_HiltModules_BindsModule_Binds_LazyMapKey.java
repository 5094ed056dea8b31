/*
 * Holds the SportViewModel class name used as BindsModule's lazy map key.
 */
package com.brivenix.app.ui.sport;

public final class SportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.sport.SportViewModel";

  static SportViewModel keepFieldType;
}

/*
 * Stores the name of HomeViewModel as the string form of the BindsModule map key, with a static
 * field that refers to the class.
 */
package com.brivenix.app.ui.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivenix.app.ui.home.HomeViewModel";
}

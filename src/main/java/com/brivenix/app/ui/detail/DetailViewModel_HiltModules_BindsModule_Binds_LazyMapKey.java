/*
 * Stores the name of DetailViewModel as the string form of the BindsModule map key, with a static
 * field that refers to the class.
 */
package com.brivenix.app.ui.detail;

public final class DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivenix.app.ui.detail.DetailViewModel";
}

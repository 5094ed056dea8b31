/*
 * Stores the name of CatalogViewModel as the string form of the KeyModule map key, with a static
 * field that refers to the class.
 */
package com.brivenix.app.ui.home;

public final class CatalogViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CatalogViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivenix.app.ui.home.CatalogViewModel";
}

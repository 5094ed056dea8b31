/*
 * Holds the SearchViewModel class name used as BindsModule's lazy map key.
 */
package com.brivenix.app.ui.search;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}

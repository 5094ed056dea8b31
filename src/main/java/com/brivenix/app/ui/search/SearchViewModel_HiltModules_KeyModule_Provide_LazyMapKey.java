/*
 * Holds the SearchViewModel class name used as KeyModule's lazy map key.
 */
package com.brivenix.app.ui.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}

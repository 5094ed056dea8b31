/*
 * Stores the name of LiveViewModel as the string form of the KeyModule map key, with a static
 * field that refers to the class.
 */
package com.brivenix.app.ui.live;

public final class LiveViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LiveViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivenix.app.ui.live.LiveViewModel";
}

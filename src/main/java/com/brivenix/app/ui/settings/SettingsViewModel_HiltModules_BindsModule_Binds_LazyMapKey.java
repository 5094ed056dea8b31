/*
 * Holds the SettingsViewModel class name used as BindsModule's lazy map key.
 */
package com.brivenix.app.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brivenix.app.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}

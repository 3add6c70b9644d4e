/*
 * Holds DetailsViewModel's fully qualified name as the string key for the BindsModule map entry,
 * which must match the class's package and name.
 */
package com.ralvonex.ballylivetv.feature.presentation.details;

public final class DetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetailsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.ralvonex.ballylivetv.feature.presentation.details.DetailsViewModel";
}

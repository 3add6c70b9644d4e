/*
 * Holds the string form of KeyModule's HomeViewModel map key; the typed field keeps that class
 * name present for lookup.
 */
package com.ralvonex.ballylivetv.feature.presentation.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel";
}

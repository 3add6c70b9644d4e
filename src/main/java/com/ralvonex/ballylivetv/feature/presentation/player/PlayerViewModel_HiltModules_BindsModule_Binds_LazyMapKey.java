/*
 * Holds the string form of BindsModule's PlayerViewModel map key; the typed field keeps that class
 * name present for lookup.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

public final class PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PlayerViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.ralvonex.ballylivetv.feature.presentation.player.PlayerViewModel";
}

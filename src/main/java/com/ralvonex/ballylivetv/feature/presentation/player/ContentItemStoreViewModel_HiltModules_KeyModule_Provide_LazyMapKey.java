/*
 * Holds the string form of KeyModule's ContentItemStoreViewModel map key; the typed field keeps
 * that class name present for lookup.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

public final class ContentItemStoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ContentItemStoreViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStoreViewModel";
}

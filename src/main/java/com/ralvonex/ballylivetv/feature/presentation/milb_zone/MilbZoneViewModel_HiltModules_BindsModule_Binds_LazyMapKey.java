/*
 * Holds the string form of BindsModule's MilbZoneViewModel map key; the typed field keeps that
 * class name present for lookup.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone;

public final class MilbZoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MilbZoneViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneViewModel";
}

/*
 * Supplies KeyModule's flag for MilbZoneViewModel as a Factory<Boolean>. get() forwards to
 * provide(), which returns KeyModule's true value, boxed in get().
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone;

import dagger.internal.Factory;

public final class MilbZoneViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MilbZoneViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MilbZoneViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the one stateless instance is built when create() first loads this class, and
   * JVM class initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    static final MilbZoneViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MilbZoneViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies KeyModule's flag for ContentItemStoreViewModel as a Factory<Boolean>. get() forwards to
 * provide(), which returns KeyModule's true value, boxed by get().
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import dagger.internal.Factory;

public final class ContentItemStoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContentItemStoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContentItemStoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single stateless instance is built lazily on the first create() call, and
   * JVM class initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    static final ContentItemStoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContentItemStoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

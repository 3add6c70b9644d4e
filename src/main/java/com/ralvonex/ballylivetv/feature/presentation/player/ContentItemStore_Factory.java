/*
 * Creates ContentItemStore with its no-argument constructor. create() returns one shared stateless
 * factory, but each get() builds a separate store.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import dagger.internal.Factory;

public final class ContentItemStore_Factory implements Factory<ContentItemStore> {
  @Override
  public ContentItemStore get() {
    return newInstance();
  }

  public static ContentItemStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ContentItemStore newInstance() {
    return new ContentItemStore();
  }

  private static final class InstanceHolder {
    static final ContentItemStore_Factory INSTANCE = new ContentItemStore_Factory();
  }
}

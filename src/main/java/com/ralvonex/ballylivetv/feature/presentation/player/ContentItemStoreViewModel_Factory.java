/*
 * Builds ContentItemStoreViewModel: get() takes a ContentItemStore from the stored provider and
 * passes it to newInstance, which calls the constructor. No instance is kept, so each get()
 * returns a fresh view model.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ContentItemStoreViewModel_Factory implements Factory<ContentItemStoreViewModel> {
  private final Provider<ContentItemStore> storeProvider;

  public ContentItemStoreViewModel_Factory(Provider<ContentItemStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ContentItemStoreViewModel get() {
    return newInstance(storeProvider.get());
  }

  /**
   * Wraps a javax.inject provider with Providers.asDaggerProvider before storing it; the overload
   * below accepts a Dagger provider as is.
   */
  public static ContentItemStoreViewModel_Factory create(
      javax.inject.Provider<ContentItemStore> storeProvider) {
    return new ContentItemStoreViewModel_Factory(Providers.asDaggerProvider(storeProvider));
  }

  public static ContentItemStoreViewModel_Factory create(
      Provider<ContentItemStore> storeProvider) {
    return new ContentItemStoreViewModel_Factory(storeProvider);
  }

  public static ContentItemStoreViewModel newInstance(ContentItemStore store) {
    return new ContentItemStoreViewModel(store);
  }
}

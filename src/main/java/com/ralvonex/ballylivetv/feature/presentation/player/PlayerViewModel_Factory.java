/*
 * Builds PlayerViewModel from three providers: a SavedStateHandle, a ContentItemStore and an
 * ApiService. get() fetches one value from each provider and passes them to newInstance, which
 * calls the constructor. Nothing is cached, so each get() asks all three providers again and
 * returns a new view model.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import androidx.lifecycle.SavedStateHandle;

import com.ralvonex.ballylivetv.feature.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ContentItemStore> storeProvider;

  private final Provider<ApiService> apiProvider;

  public PlayerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContentItemStore> storeProvider, Provider<ApiService> apiProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.storeProvider = storeProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Providers are called in constructor order: saved state, store, then API.
    return newInstance(savedStateHandleProvider.get(), storeProvider.get(), apiProvider.get());
  }

  /**
   * Each javax.inject provider is wrapped with Providers.asDaggerProvider, keeping the same
   * argument order as the constructor.
   */
  public static PlayerViewModel_Factory create(
      javax.inject.Provider<SavedStateHandle> savedStateHandleProvider,
      javax.inject.Provider<ContentItemStore> storeProvider,
      javax.inject.Provider<ApiService> apiProvider) {
    return new PlayerViewModel_Factory(Providers.asDaggerProvider(savedStateHandleProvider), Providers.asDaggerProvider(storeProvider), Providers.asDaggerProvider(apiProvider));
  }

  public static PlayerViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<ContentItemStore> storeProvider,
      Provider<ApiService> apiProvider) {
    return new PlayerViewModel_Factory(savedStateHandleProvider, storeProvider, apiProvider);
  }

  /**
   * Lets callers build the view model directly from ready values without going through any
   * provider.
   */
  public static PlayerViewModel newInstance(SavedStateHandle savedStateHandle, ContentItemStore store,
      ApiService api) {
    return new PlayerViewModel(savedStateHandle, store, api);
  }
}

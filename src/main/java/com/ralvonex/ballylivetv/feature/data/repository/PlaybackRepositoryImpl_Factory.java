/*
 * Builds PlaybackRepositoryImpl objects from an ApiService obtained through an injected provider.
 * get() pulls the service and passes it to newInstance, which invokes the constructor. Because the
 * factory caches nothing, every get() call produces a new repository.
 */
package com.ralvonex.ballylivetv.feature.data.repository;

import com.ralvonex.ballylivetv.feature.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PlaybackRepositoryImpl_Factory implements Factory<PlaybackRepositoryImpl> {
  private final Provider<ApiService> apiProvider;

  public PlaybackRepositoryImpl_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PlaybackRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  /**
   * Uses Providers.asDaggerProvider to wrap a javax.inject provider; the other overload takes a
   * Dagger provider directly.
   */
  public static PlaybackRepositoryImpl_Factory create(javax.inject.Provider<ApiService> apiProvider) {
    return new PlaybackRepositoryImpl_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static PlaybackRepositoryImpl_Factory create(Provider<ApiService> apiProvider) {
    return new PlaybackRepositoryImpl_Factory(apiProvider);
  }

  public static PlaybackRepositoryImpl newInstance(ApiService api) {
    return new PlaybackRepositoryImpl(api);
  }
}

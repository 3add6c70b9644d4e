/*
 * Builds MilbRepositoryImpl objects around an ApiService supplied by an injected provider. get()
 * asks the provider for the service, then newInstance calls the constructor with it. The factory
 * holds no instance, so each get() creates a fresh repository.
 */
package com.ralvonex.ballylivetv.feature.data.repository;

import com.ralvonex.ballylivetv.feature.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MilbRepositoryImpl_Factory implements Factory<MilbRepositoryImpl> {
  private final Provider<ApiService> apiProvider;

  public MilbRepositoryImpl_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MilbRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  /**
   * Converts a javax.inject provider with Providers.asDaggerProvider before storing it.
   */
  public static MilbRepositoryImpl_Factory create(javax.inject.Provider<ApiService> apiProvider) {
    return new MilbRepositoryImpl_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static MilbRepositoryImpl_Factory create(Provider<ApiService> apiProvider) {
    return new MilbRepositoryImpl_Factory(apiProvider);
  }

  public static MilbRepositoryImpl newInstance(ApiService api) {
    return new MilbRepositoryImpl(api);
  }
}

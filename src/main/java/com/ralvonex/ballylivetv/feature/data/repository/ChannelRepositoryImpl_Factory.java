/*
 * Builds ChannelRepositoryImpl objects from an ApiService taken from an injected provider. get()
 * pulls the service and passes it to newInstance, which calls the constructor directly. Nothing is
 * stored, so each get() call yields a new repository.
 */
package com.ralvonex.ballylivetv.feature.data.repository;

import com.ralvonex.ballylivetv.feature.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ChannelRepositoryImpl_Factory implements Factory<ChannelRepositoryImpl> {
  private final Provider<ApiService> apiProvider;

  public ChannelRepositoryImpl_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ChannelRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  /**
   * Wraps a javax.inject provider with Providers.asDaggerProvider; the overload below accepts a
   * Dagger provider unchanged.
   */
  public static ChannelRepositoryImpl_Factory create(javax.inject.Provider<ApiService> apiProvider) {
    return new ChannelRepositoryImpl_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static ChannelRepositoryImpl_Factory create(Provider<ApiService> apiProvider) {
    return new ChannelRepositoryImpl_Factory(apiProvider);
  }

  public static ChannelRepositoryImpl newInstance(ApiService api) {
    return new ChannelRepositoryImpl(api);
  }
}

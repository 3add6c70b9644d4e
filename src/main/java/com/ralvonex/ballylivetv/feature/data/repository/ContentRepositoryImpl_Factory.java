/*
 * Builds ContentRepositoryImpl objects, each wired to an ApiService fetched from an injected
 * provider. get() fetches the service and forwards it to newInstance, which runs the constructor.
 * No instance is kept, so repeated get() calls create separate repositories.
 */
package com.ralvonex.ballylivetv.feature.data.repository;

import com.ralvonex.ballylivetv.feature.data.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ContentRepositoryImpl_Factory implements Factory<ContentRepositoryImpl> {
  private final Provider<ApiService> apiProvider;

  public ContentRepositoryImpl_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ContentRepositoryImpl get() {
    return newInstance(apiProvider.get());
  }

  /**
   * Adapts a javax.inject provider through Providers.asDaggerProvider so both overloads store the
   * same provider type.
   */
  public static ContentRepositoryImpl_Factory create(javax.inject.Provider<ApiService> apiProvider) {
    return new ContentRepositoryImpl_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static ContentRepositoryImpl_Factory create(Provider<ApiService> apiProvider) {
    return new ContentRepositoryImpl_Factory(apiProvider);
  }

  public static ContentRepositoryImpl newInstance(ApiService api) {
    return new ContentRepositoryImpl(api);
  }
}

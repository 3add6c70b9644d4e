/*
 * Supplies the OkHttp Interceptor made by NetworkModule.provideAuthInterceptor, fed with an API
 * key string from an injected provider. get() reads the key and hands it to the static
 * provideAuthInterceptor, so both paths go through the same null check.
 */
package com.ralvonex.ballylivetv.feature.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import okhttp3.Interceptor;

public final class NetworkModule_ProvideAuthInterceptorFactory implements Factory<Interceptor> {
  /**
   * Read on every get() call; the key is not cached here, so each interceptor gets whatever the
   * provider returns at that moment.
   */
  private final Provider<String> apiKeyProvider;

  public NetworkModule_ProvideAuthInterceptorFactory(Provider<String> apiKeyProvider) {
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public Interceptor get() {
    return provideAuthInterceptor(apiKeyProvider.get());
  }

  public static NetworkModule_ProvideAuthInterceptorFactory create(
      javax.inject.Provider<String> apiKeyProvider) {
    return new NetworkModule_ProvideAuthInterceptorFactory(Providers.asDaggerProvider(apiKeyProvider));
  }

  public static NetworkModule_ProvideAuthInterceptorFactory create(Provider<String> apiKeyProvider) {
    return new NetworkModule_ProvideAuthInterceptorFactory(apiKeyProvider);
  }

  public static Interceptor provideAuthInterceptor(String apiKey) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so no
    // caller ever receives a null interceptor.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthInterceptor(apiKey));
  }
}

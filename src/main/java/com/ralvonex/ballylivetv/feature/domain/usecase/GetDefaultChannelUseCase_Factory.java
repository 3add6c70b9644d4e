/*
 * Builds GetDefaultChannelUseCase objects backed by a ChannelRepository drawn from an injected
 * provider. get() fetches the repository and forwards it to newInstance, which calls the
 * constructor. Nothing is cached here, so every get() creates a new use case; whether the
 * repository is shared depends on the provider passed in.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase;

import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class GetDefaultChannelUseCase_Factory implements Factory<GetDefaultChannelUseCase> {
  private final Provider<ChannelRepository> repositoryProvider;

  public GetDefaultChannelUseCase_Factory(Provider<ChannelRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetDefaultChannelUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetDefaultChannelUseCase_Factory create(
      javax.inject.Provider<ChannelRepository> repositoryProvider) {
    // Wraps the javax.inject provider with Providers.asDaggerProvider; the overload below stores a
    // Dagger provider as given.
    return new GetDefaultChannelUseCase_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static GetDefaultChannelUseCase_Factory create(
      Provider<ChannelRepository> repositoryProvider) {
    return new GetDefaultChannelUseCase_Factory(repositoryProvider);
  }

  public static GetDefaultChannelUseCase newInstance(ChannelRepository repository) {
    return new GetDefaultChannelUseCase(repository);
  }
}

/*
 * Builds GetAllChannelsUseCase objects around a ChannelRepository supplied by an injected
 * provider. get() asks the provider for the repository, then newInstance passes it to the
 * constructor. The factory keeps no result, so each get() call returns a new use case, while the
 * repository's lifetime is decided by the provider.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase;

import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class GetAllChannelsUseCase_Factory implements Factory<GetAllChannelsUseCase> {
  private final Provider<ChannelRepository> repositoryProvider;

  public GetAllChannelsUseCase_Factory(Provider<ChannelRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetAllChannelsUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetAllChannelsUseCase_Factory create(
      javax.inject.Provider<ChannelRepository> repositoryProvider) {
    // Wraps the javax.inject provider via Providers.asDaggerProvider so it fits the field's Dagger
    // Provider type.
    return new GetAllChannelsUseCase_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static GetAllChannelsUseCase_Factory create(
      Provider<ChannelRepository> repositoryProvider) {
    return new GetAllChannelsUseCase_Factory(repositoryProvider);
  }

  public static GetAllChannelsUseCase newInstance(ChannelRepository repository) {
    return new GetAllChannelsUseCase(repository);
  }
}

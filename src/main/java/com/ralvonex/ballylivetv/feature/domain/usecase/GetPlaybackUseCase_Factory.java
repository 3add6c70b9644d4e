/*
 * Builds GetPlaybackUseCase objects around a PlaybackRepository supplied by an injected provider.
 * get() pulls the repository and passes it to newInstance, which calls the constructor. The
 * factory stores nothing, so every get() call returns a new use case; the repository instance is
 * whatever the provider hands back.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase;

import com.ralvonex.ballylivetv.feature.domain.repository.PlaybackRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class GetPlaybackUseCase_Factory implements Factory<GetPlaybackUseCase> {
  private final Provider<PlaybackRepository> repositoryProvider;

  public GetPlaybackUseCase_Factory(Provider<PlaybackRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetPlaybackUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetPlaybackUseCase_Factory create(
      javax.inject.Provider<PlaybackRepository> repositoryProvider) {
    // Converts the javax.inject provider with Providers.asDaggerProvider so both overloads share
    // one constructor.
    return new GetPlaybackUseCase_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static GetPlaybackUseCase_Factory create(
      Provider<PlaybackRepository> repositoryProvider) {
    return new GetPlaybackUseCase_Factory(repositoryProvider);
  }

  public static GetPlaybackUseCase newInstance(PlaybackRepository repository) {
    return new GetPlaybackUseCase(repository);
  }
}

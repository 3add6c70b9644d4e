/*
 * Builds GetMilbZoneUseCase objects around a MilbRepository taken from an injected provider. get()
 * retrieves the repository and hands it to newInstance, which runs the constructor. No instance is
 * held, so each get() yields a new use case, while the repository's sharing is up to the provider.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase;

import com.ralvonex.ballylivetv.feature.domain.repository.MilbRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class GetMilbZoneUseCase_Factory implements Factory<GetMilbZoneUseCase> {
  private final Provider<MilbRepository> repositoryProvider;

  public GetMilbZoneUseCase_Factory(Provider<MilbRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetMilbZoneUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetMilbZoneUseCase_Factory create(
      javax.inject.Provider<MilbRepository> repositoryProvider) {
    // Adapts a javax.inject provider through Providers.asDaggerProvider before storing it.
    return new GetMilbZoneUseCase_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static GetMilbZoneUseCase_Factory create(
      Provider<MilbRepository> repositoryProvider) {
    return new GetMilbZoneUseCase_Factory(repositoryProvider);
  }

  public static GetMilbZoneUseCase newInstance(MilbRepository repository) {
    return new GetMilbZoneUseCase(repository);
  }
}

/*
 * Builds MilbZoneViewModel for dependency injection: get() pulls a GetMilbZoneUseCase from the
 * stored provider and hands it to newInstance, which calls the constructor. Nothing is cached, so
 * every get() call returns a new view model and asks the provider again.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone;

import com.ralvonex.ballylivetv.feature.domain.usecase.GetMilbZoneUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MilbZoneViewModel_Factory implements Factory<MilbZoneViewModel> {
  private final Provider<GetMilbZoneUseCase> getMilbZoneUseCaseProvider;

  public MilbZoneViewModel_Factory(Provider<GetMilbZoneUseCase> getMilbZoneUseCaseProvider) {
    this.getMilbZoneUseCaseProvider = getMilbZoneUseCaseProvider;
  }

  @Override
  public MilbZoneViewModel get() {
    return newInstance(getMilbZoneUseCaseProvider.get());
  }

  /**
   * Wraps a javax.inject provider with Providers.asDaggerProvider before storing it; the overload
   * below takes a Dagger provider directly.
   */
  public static MilbZoneViewModel_Factory create(
      javax.inject.Provider<GetMilbZoneUseCase> getMilbZoneUseCaseProvider) {
    return new MilbZoneViewModel_Factory(Providers.asDaggerProvider(getMilbZoneUseCaseProvider));
  }

  public static MilbZoneViewModel_Factory create(
      Provider<GetMilbZoneUseCase> getMilbZoneUseCaseProvider) {
    return new MilbZoneViewModel_Factory(getMilbZoneUseCaseProvider);
  }

  public static MilbZoneViewModel newInstance(GetMilbZoneUseCase getMilbZoneUseCase) {
    return new MilbZoneViewModel(getMilbZoneUseCase);
  }
}

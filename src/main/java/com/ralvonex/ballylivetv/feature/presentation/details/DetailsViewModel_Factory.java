/*
 * Builds DetailsViewModel objects from two injected providers, one for the SavedStateHandle and
 * one for the ContentRepository. get() reads both providers and passes the values to newInstance,
 * which calls the constructor. The factory caches neither value nor result, so each get() call
 * creates a new view model with whatever state handle the provider currently returns.
 */
package com.ralvonex.ballylivetv.feature.presentation.details;

import androidx.lifecycle.SavedStateHandle;

import com.ralvonex.ballylivetv.feature.domain.repository.ContentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DetailsViewModel_Factory implements Factory<DetailsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ContentRepository> repositoryProvider;

  public DetailsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContentRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DetailsViewModel get() {
    // Arguments are read in constructor order, state handle first and repository second, matching
    // the parameter order of newInstance.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static DetailsViewModel_Factory create(
      javax.inject.Provider<SavedStateHandle> savedStateHandleProvider,
      javax.inject.Provider<ContentRepository> repositoryProvider) {
    // Wraps each javax.inject provider separately with Providers.asDaggerProvider, so both fields
    // hold Dagger providers regardless of which overload is used.
    return new DetailsViewModel_Factory(Providers.asDaggerProvider(savedStateHandleProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  public static DetailsViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ContentRepository> repositoryProvider) {
    return new DetailsViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Usable without the factory, for example in tests, by passing a state handle and repository
   * directly.
   */
  public static DetailsViewModel newInstance(SavedStateHandle savedStateHandle,
      ContentRepository repository) {
    return new DetailsViewModel(savedStateHandle, repository);
  }
}

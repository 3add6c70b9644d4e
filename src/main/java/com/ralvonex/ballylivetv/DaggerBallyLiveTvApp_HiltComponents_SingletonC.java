/*
 * MainActivity obtains an ActivityCImpl from the one SingletonCImpl that the application keeps.
 * When a screen asks for a view model, Hilt's factory checks the class against the activity's key
 * map. It then asks the activity for a fresh ViewModelCBuilder, hands it the SavedStateHandle and
 * builds a ViewModelCImpl whose provider map creates the requested instance. Singleton providers
 * are memoized with DoubleCheck and read by reference from every ViewModelCImpl, so the network
 * stack, repositories, ContentItemStore and BackgroundValsaFenController exist once per
 * SingletonCImpl. Both maps are keyed by class-name strings and must list the same view model
 * classes.
 */
package com.ralvonex.ballylivetv;

import android.app.Activity;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import com.ralvonex.ballylivetv.feature.data.di.NetworkModule;
import com.ralvonex.ballylivetv.feature.data.di.NetworkModule_ProvideAuthInterceptorFactory;
import com.ralvonex.ballylivetv.feature.data.network.ApiService;
import com.ralvonex.ballylivetv.feature.data.repository.ChannelRepositoryImpl_Factory;
import com.ralvonex.ballylivetv.feature.data.repository.ContentRepositoryImpl_Factory;
import com.ralvonex.ballylivetv.feature.data.repository.HomeRepositoryImpl;
import com.ralvonex.ballylivetv.feature.data.repository.MilbRepositoryImpl_Factory;
import com.ralvonex.ballylivetv.feature.data.repository.PlaybackRepositoryImpl_Factory;
import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository;
import com.ralvonex.ballylivetv.feature.domain.repository.ContentRepository;
import com.ralvonex.ballylivetv.feature.domain.repository.HomeRepository;
import com.ralvonex.ballylivetv.feature.domain.repository.MilbRepository;
import com.ralvonex.ballylivetv.feature.domain.repository.PlaybackRepository;
import com.ralvonex.ballylivetv.feature.domain.usecase.GetDefaultChannelUseCase_Factory;
import com.ralvonex.ballylivetv.feature.domain.usecase.GetHomeSectionsUseCase;
import com.ralvonex.ballylivetv.feature.domain.usecase.GetMilbZoneUseCase_Factory;
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsViewModel_Factory;
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsViewModel_HiltModules;
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel;
import com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel_HiltModules;
import com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneViewModel_Factory;
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneViewModel_HiltModules_KeyModule_ProvideFactory;
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.navigation.MainActivity;
import com.ralvonex.ballylivetv.feature.presentation.navigation.MainActivity_GeneratedInjector;
import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController;
import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController_Factory;
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStore;
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStoreViewModel_Factory;
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStoreViewModel_HiltModules_KeyModule_ProvideFactory;
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStore_Factory;
import com.ralvonex.ballylivetv.feature.presentation.player.PlayerViewModel_Factory;
import com.ralvonex.ballylivetv.feature.presentation.player.PlayerViewModel_HiltModules;
import com.ralvonex.ballylivetv.feature.presentation.player.PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.player.PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.ralvonex.ballylivetv.feature.presentation.shell.AppShellControllerHolderViewModel;
import com.ralvonex.ballylivetv.feature.presentation.shell.AppShellViewModel;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Written by hand in the shape of the component that Hilt generates, since no annotation processor
 * runs here. The singleton component holds the API, the repositories, the player controller and
 * the content store; the activity's component answers Hilt's runtime entry point with the
 * view-model keys; the view-model component builds each view model through the committed
 * factories, with the SavedStateHandle that it is handed.
 */
public final class DaggerBallyLiveTvApp_HiltComponents_SingletonC {
  private DaggerBallyLiveTvApp_HiltComponents_SingletonC() {
  }

  /**
   * Every call builds a new SingletonCImpl with its own singletons, so the application calls it
   * once and keeps the result; a second call would produce a second ApiService and second stores.
   */
  public static SingletonCImpl create() {
    return new SingletonCImpl();
  }

  /**
   * Owns every app-wide provider; each instance is created on its first get(), not when this
   * object is constructed.
   */
  public static final class SingletonCImpl implements GeneratedComponent {
    /**
     * Not memoized, so each get() reads api_key again; within this file it is read only inside the
     * API-service lambda below, which DoubleCheck runs once.
     */
    final Provider<String> apiKeyProvider = NetworkModule.INSTANCE::provideApiKey;

    /**
     * The auth interceptor, OkHttp client, Retrofit instance and base URL are all built on the
     * first get() and then reused, so an api.base_url system property set after that first call
     * has no effect.
     */
    final Provider<ApiService> apiServiceProvider = DoubleCheck.provider((Provider<ApiService>) () ->
        NetworkModule.INSTANCE.provideApiService(
            NetworkModule.INSTANCE.provideRetrofit(
                NetworkModule.INSTANCE.provideOkHttpClient(
                    NetworkModule_ProvideAuthInterceptorFactory.create(apiKeyProvider).get()),
                NetworkModule.INSTANCE.provideBaseUrl())));

    /**
     * Field initializers run top to bottom, and the factory is handed apiServiceProvider's value
     * at that moment, so this and the other factory-built repositories must stay declared below
     * it; moved above, they would receive null. The raw cast only widens the implementation's
     * provider to the interface type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    final Provider<ChannelRepository> bindChannelRepositoryProvider =
        (Provider) DoubleCheck.provider(ChannelRepositoryImpl_Factory.create(apiServiceProvider));

    @SuppressWarnings({"unchecked", "rawtypes"})
    final Provider<ContentRepository> bindContentRepositoryProvider =
        (Provider) DoubleCheck.provider(ContentRepositoryImpl_Factory.create(apiServiceProvider));

    /**
     * Unlike the factory-built repositories, this lambda reads apiServiceProvider only when first
     * invoked, so its position does not matter; DoubleCheck still keeps one HomeRepositoryImpl.
     */
    final Provider<HomeRepository> bindHomeRepositoryProvider =
        DoubleCheck.provider((Provider<HomeRepository>) () -> new HomeRepositoryImpl(apiServiceProvider.get()));

    @SuppressWarnings({"unchecked", "rawtypes"})
    final Provider<MilbRepository> bindMilbRepositoryProvider =
        (Provider) DoubleCheck.provider(MilbRepositoryImpl_Factory.create(apiServiceProvider));

    @SuppressWarnings({"unchecked", "rawtypes"})
    final Provider<PlaybackRepository> bindPlaybackRepositoryProvider =
        (Provider) DoubleCheck.provider(PlaybackRepositoryImpl_Factory.create(apiServiceProvider));

    /**
     * One controller per SingletonCImpl: each AppShellControllerHolderViewModel built below
     * receives this same instance.
     */
    final Provider<BackgroundValsaFenController> backgroundValsaFenControllerProvider =
        DoubleCheck.provider(BackgroundValsaFenController_Factory.create());

    /**
     * One store per SingletonCImpl, given to both ContentItemStoreViewModel and PlayerViewModel,
     * so those view models share the same ContentItemStore instance.
     */
    final Provider<ContentItemStore> contentItemStoreProvider =
        DoubleCheck.provider(ContentItemStore_Factory.create());

    SingletonCImpl() {
    }

    /**
     * Returns a new ActivityCImpl on every call; MainActivity keeps the one it gets, and all of
     * them read this component's providers.
     */
    public ActivityCImpl activityComponent(Activity activity) {
      return new ActivityCImpl(this);
    }
  }

  /**
   * Serves as MainActivity's injector and as the entry point from which Hilt's view-model factory
   * reads the key set and obtains a view-model component builder.
   */
  public static final class ActivityCImpl implements GeneratedComponent, MainActivity_GeneratedInjector,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
    private final SingletonCImpl singletonCImpl;

    ActivityCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // MainActivity has no injected fields.
    }

    /**
     * Lists the view model classes that Hilt may build for this activity. Each key here needs a
     * provider under the same name in ViewModelCImpl, or that view model cannot be built through
     * this component.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keyed by class-name strings; LazyClassKeyMap.of matches a Class lookup against these
      // names. Each key must therefore equal the view model's Class.getName(), as the two AppShell
      // entries below write it directly.
      Map<String, Boolean> keys = new HashMap<>();
      keys.put(DetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetailsViewModel_HiltModules.KeyModule.provide());
      keys.put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide());
      keys.put(MilbZoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MilbZoneViewModel_HiltModules_KeyModule_ProvideFactory.provide());
      keys.put(ContentItemStoreViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ContentItemStoreViewModel_HiltModules_KeyModule_ProvideFactory.provide());
      keys.put(PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlayerViewModel_HiltModules.KeyModule.provide());
      keys.put(AppShellViewModel.class.getName(), true);
      keys.put(AppShellControllerHolderViewModel.class.getName(), true);
      return LazyClassKeyMap.of(keys);
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A fresh builder per request, so each view model gets its own ViewModelCImpl and its own
      // SavedStateHandle.
      return new ViewModelCBuilder(singletonCImpl);
    }
  }

  /**
   * Collects what Hilt supplies for one view model; build() passes on the handle from the last
   * savedStateHandle call, or null if there was none.
   */
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    ViewModelCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Returns this so the calls can be chained before build().
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = handle;
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = viewModelLifecycle;
      return this;
    }

    @Override
    public ViewModelComponent build() {
      return new ViewModelCImpl(singletonCImpl, savedStateHandle);
    }
  }

  /**
   * Built once per view model creation; its map holds one provider for each key that
   * ActivityCImpl.getViewModelKeys lists.
   */
  private static final class ViewModelCImpl implements ViewModelComponent, GeneratedComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    /**
     * Keys are the same class-name strings that getViewModelKeys uses; a name present there but
     * missing here leaves that view model without a provider.
     */
    private final Map<String, javax.inject.Provider<ViewModel>> providers = new HashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    ViewModelCImpl(SingletonCImpl s, SavedStateHandle savedStateHandle) {
      // Every provider below that needs a SavedStateHandle gets this one, the handle Hilt passed
      // for the view model being created.
      Provider<SavedStateHandle> savedStateHandleProvider = InstanceFactory.create(savedStateHandle);
      providers.put(DetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName,
          (Provider) DetailsViewModel_Factory.create(savedStateHandleProvider, s.bindContentRepositoryProvider));
      // A new GetHomeSectionsUseCase is made on each get(), but the HomeRepository behind it is
      // always the singleton.
      providers.put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName,
          () -> new HomeViewModel(new GetHomeSectionsUseCase(s.bindHomeRepositoryProvider.get())));
      providers.put(MilbZoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName,
          (Provider) MilbZoneViewModel_Factory.create(GetMilbZoneUseCase_Factory.create(s.bindMilbRepositoryProvider)));
      providers.put(ContentItemStoreViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName,
          (Provider) ContentItemStoreViewModel_Factory.create(s.contentItemStoreProvider));
      // PlayerViewModel receives this component's handle, the shared ContentItemStore and the
      // singleton ApiService itself rather than a repository.
      providers.put(PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName,
          (Provider) PlayerViewModel_Factory.create(savedStateHandleProvider, s.contentItemStoreProvider, s.apiServiceProvider));
      // The channel repository is fetched when the view model is built, so it is created no
      // earlier than the first AppShellViewModel.
      providers.put(AppShellViewModel.class.getName(),
          () -> new AppShellViewModel(GetDefaultChannelUseCase_Factory.newInstance(s.bindChannelRepositoryProvider.get())));
      providers.put(AppShellControllerHolderViewModel.class.getName(),
          () -> new AppShellControllerHolderViewModel(s.backgroundValsaFenControllerProvider.get()));
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // LazyClassKeyMap.of wraps the name-keyed providers so Hilt can look them up by Class.
      return LazyClassKeyMap.of(providers);
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here is created through an assisted factory, so this map is always empty.
      return Collections.emptyMap();
    }
  }
}

/*
 * Registers HomeViewModel in two maps keyed by its class: KeyModule adds a true flag and
 * BindsModule adds the instance as a ViewModel, so both maps must use the same key.
 */
package com.ralvonex.ballylivetv.feature.presentation.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Módulos DI para HomeViewModel
 */
public final class HomeViewModel_HiltModules {

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(HomeViewModel.class)
        public static boolean provide() {
            return true;
        }
    }

    // Módulo abstracto para la vinculación
    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        @Binds
        @IntoMap
        @LazyClassKey(HomeViewModel.class)
        public abstract ViewModel binds(HomeViewModel vm);
    }

    /**
     * The private constructor means this class only groups the two modules and is never created.
     */
    private HomeViewModel_HiltModules() {}
}

/*
 * Registers PlayerViewModel in two maps keyed by its class: KeyModule adds a true flag and
 * BindsModule adds the instance as a ViewModel. Both use the same key.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Módulos DI para PlayerViewModel
 */
public final class PlayerViewModel_HiltModules {

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(PlayerViewModel.class)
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
        @LazyClassKey(PlayerViewModel.class)
        public abstract ViewModel binds(PlayerViewModel vm);
    }

    /**
     * The private constructor means this class only groups the two modules and is never created.
     */
    private PlayerViewModel_HiltModules() {}
}

/*
 * Registers ContentItemStoreViewModel in two maps keyed by its class: KeyModule adds a true flag
 * and BindsModule adds the instance as a ViewModel. A change to one key must be made in both.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Módulos DI para ContentItemStoreViewModel
 */
public final class ContentItemStoreViewModel_HiltModules {

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(ContentItemStoreViewModel.class)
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
        @LazyClassKey(ContentItemStoreViewModel.class)
        public abstract ViewModel binds(ContentItemStoreViewModel vm);
    }

    /**
     * The private constructor means this class only groups the two modules and is never created.
     */
    private ContentItemStoreViewModel_HiltModules() {}
}

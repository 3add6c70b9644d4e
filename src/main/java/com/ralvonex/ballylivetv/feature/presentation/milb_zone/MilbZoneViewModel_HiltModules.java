/*
 * Registers MilbZoneViewModel in two class-keyed maps: KeyModule contributes a true flag and
 * BindsModule contributes the instance as a ViewModel. Both entries use the same class key.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Módulos DI para MilbZoneViewModel
 */
public final class MilbZoneViewModel_HiltModules {

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(MilbZoneViewModel.class)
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
        @LazyClassKey(MilbZoneViewModel.class)
        public abstract ViewModel binds(MilbZoneViewModel vm);
    }

    /**
     * The private constructor means this class only groups the two modules and is never created.
     */
    private MilbZoneViewModel_HiltModules() {}
}

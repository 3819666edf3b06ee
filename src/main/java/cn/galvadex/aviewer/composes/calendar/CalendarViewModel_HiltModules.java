/*
 * Registers CalendarViewModel in Hilt's view model maps under a class-name key. BindsModule maps
 * the injected instance into the ViewModel map, and KeyModule adds the same key to the key set so
 * the class is listed as available.
 */
package cn.galvadex.aviewer.composes.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CalendarViewModel_HiltModules {
    private CalendarViewModel_HiltModules() {
    }

    @dagger.Module
    public static abstract class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(CalendarViewModel.class)
        @HiltViewModelMap
        public abstract ViewModel binds(CalendarViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoMap
        @LazyClassKey(CalendarViewModel.class)
        @HiltViewModelMap.KeySet
        public static boolean provide() {
            // The value only marks that the key is present.
            return true;
        }
    }
}

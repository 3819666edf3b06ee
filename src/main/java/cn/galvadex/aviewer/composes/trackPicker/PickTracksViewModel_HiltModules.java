/*
 * Registers PickTracksViewModel in Hilt's view-model map through two Dagger modules. BindsModule
 * binds the class as a ViewModel under its class key. KeyModule adds the same class key to the key
 * set with the value true, so the key can be looked up apart from the instance binding.
 */
package cn.galvadex.aviewer.composes.trackPicker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PickTracksViewModel_HiltModules {
  private PickTracksViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PickTracksViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PickTracksViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PickTracksViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers AddTrackViewModel with Hilt's view-model lookup through two Dagger modules.
 * BindsModule adds the instance to a map keyed by the class, and KeyModule adds the same class key
 * to a key set. Both modules have private constructors, so neither can be instantiated.
 */
package cn.galvadex.aviewer.modules.addTrack;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddTrackViewModel_HiltModules {
  private AddTrackViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddTrackViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddTrackViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddTrackViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key carries the meaning, and true only marks the key as present.
      return true;
    }
  }
}

/*
 * Registers PosterViewModel with the view model lookup through two modules that share one class
 * key. BindsModule puts the view model itself into the map qualified by HiltViewModelMap.
 * KeyModule puts the value true under the same key into the matching key set map.
 */
package cn.galvadex.aviewer.modules.poster;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PosterViewModel_HiltModules {
  private PosterViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(PosterViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PosterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(PosterViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

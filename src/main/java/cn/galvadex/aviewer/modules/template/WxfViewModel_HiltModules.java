/*
 * Registers WxfViewModel with the view model lookup through two modules sharing one class key.
 * BindsModule puts the view model itself into the map qualified by HiltViewModelMap. KeyModule
 * puts the value true under that key into the matching key set map.
 */
package cn.galvadex.aviewer.modules.template;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WxfViewModel_HiltModules {
  private WxfViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(WxfViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WxfViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(WxfViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers AppSettingViewModel with the view model lookup through two modules under the same
 * class key. BindsModule places the view model itself into the map qualified by HiltViewModelMap.
 * KeyModule places the value true under that key into the matching key set map.
 */
package cn.galvadex.aviewer.modules.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppSettingViewModel_HiltModules {
  private AppSettingViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(AppSettingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AppSettingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(AppSettingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

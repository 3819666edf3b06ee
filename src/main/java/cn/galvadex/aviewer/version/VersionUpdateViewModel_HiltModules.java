/*
 * Registers VersionUpdateViewModel with Hilt's view-model map through two Dagger modules:
 * BindsModule maps the VersionUpdateViewModel class key to the instance typed as ViewModel, and
 * KeyModule adds the same class key to the key set with the value true.
 */
package cn.galvadex.aviewer.version;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VersionUpdateViewModel_HiltModules {
  private VersionUpdateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VersionUpdateViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VersionUpdateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VersionUpdateViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

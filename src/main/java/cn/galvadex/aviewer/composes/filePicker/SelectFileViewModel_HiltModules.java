/*
 * Registers SelectFileViewModel in Hilt's view-model map through two Dagger modules. BindsModule
 * binds the class as a ViewModel under its class key. KeyModule puts that same class key into the
 * key set with the value true, so the key can be looked up apart from the instance binding.
 */
package cn.galvadex.aviewer.composes.filePicker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectFileViewModel_HiltModules {
  private SelectFileViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SelectFileViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SelectFileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SelectFileViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

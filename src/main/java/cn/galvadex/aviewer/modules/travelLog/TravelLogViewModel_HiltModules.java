/*
 * Registers TravelLogViewModel in Hilt's view model map. BindsModule adds the view model binding
 * under its class key, and KeyModule adds the same key with the value true to the key set.
 */
package cn.galvadex.aviewer.modules.travelLog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TravelLogViewModel_HiltModules {
  /**
   * The private constructor means the outer class cannot be created from outside; it only groups
   * the two modules.
   */
  private TravelLogViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Exposes the concrete view model as a ViewModel map entry, keyed lazily by its class.
     */
    @Binds
    @LazyClassKey(TravelLogViewModel.class)
    @HiltViewModelMap
    @IntoMap
    public abstract ViewModel binds(TravelLogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * The value true only marks that the key is present in the key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TravelLogViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers TravelLabelViewModel in Hilt's view model map in two parts. BindsModule puts the view
 * model binding into the map under the class key. KeyModule adds the same class key to a key set
 * with the value true.
 */
package cn.galvadex.aviewer.modules.travelLabel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TravelLabelViewModel_HiltModules {
  /**
   * The private constructor means the outer class cannot be created from outside; it only groups
   * the two modules.
   */
  private TravelLabelViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Exposes the concrete view model as a ViewModel map entry, keyed lazily by its class.
     */
    @Binds
    @LazyClassKey(TravelLabelViewModel.class)
    @HiltViewModelMap
    @IntoMap
    public abstract ViewModel binds(TravelLabelViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * The boolean only marks that the key is present in the key set; its value carries no other
     * meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TravelLabelViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

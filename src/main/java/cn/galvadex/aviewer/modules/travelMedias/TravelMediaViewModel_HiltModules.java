package cn.galvadex.aviewer.modules.travelMedias;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TravelMediaViewModel_HiltModules {
  private TravelMediaViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds TravelMediaViewModel to the ViewModel map that HiltViewModelFactory reads, keyed by class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TravelMediaViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TravelMediaViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Key-set entry. The true value only marks that TravelMediaViewModel has a binding.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TravelMediaViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

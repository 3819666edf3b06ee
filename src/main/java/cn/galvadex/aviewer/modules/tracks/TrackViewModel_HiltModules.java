package cn.galvadex.aviewer.modules.tracks;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TrackViewModel_HiltModules {
  private TrackViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds TrackViewModel to the ViewModel map that HiltViewModelFactory reads, keyed by class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TrackViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TrackViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Key-set entry. The true value only marks that TrackViewModel has a binding.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TrackViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

package cn.galvadex.aviewer.modules.tracks;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TrackListViewModel_HiltModules {
  private TrackListViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds TrackListViewModel to the ViewModel map that HiltViewModelFactory reads, keyed by class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TrackListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TrackListViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Key-set entry. The true value only marks that TrackListViewModel has a binding.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TrackListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

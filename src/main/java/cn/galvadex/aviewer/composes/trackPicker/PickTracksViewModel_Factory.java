/*
 * Builds PickTracksViewModel objects for Dagger from four Providers, one for each constructor
 * dependency: the track repository, the user repository, the saved state and the context. get()
 * resolves all four and passes them to newInstance. create() only wraps the providers in a new
 * factory. newInstance accepts values that are already resolved, so a caller holding plain objects
 * can construct the view model directly without any provider.
 */
package cn.galvadex.aviewer.composes.trackPicker;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.modules.tracks.TrackRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PickTracksViewModel_Factory implements Factory<PickTracksViewModel> {
  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public PickTracksViewModel_Factory(Provider<TrackRepository> trackRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PickTracksViewModel get() {
    // The providers are read in constructor order, and the four values go straight to the
    // constructor. Each call therefore yields a new view model, even when a provider returns a
    // value it has cached.
    return newInstance(trackRepositoryProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static PickTracksViewModel_Factory create(
      Provider<TrackRepository> trackRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new PickTracksViewModel_Factory(trackRepositoryProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  public static PickTracksViewModel newInstance(TrackRepository trackRepository,
      UserRepository userRepository, SavedStateHandle savedStateHandle, Context context) {
    return new PickTracksViewModel(trackRepository, userRepository, savedStateHandle, context);
  }
}

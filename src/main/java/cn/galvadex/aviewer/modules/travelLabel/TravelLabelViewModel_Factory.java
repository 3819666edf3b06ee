/*
 * Builds TravelLabelViewModel objects for Dagger. The factory keeps one Provider for each of the
 * five constructor arguments and does not call any of them when it is built. Each get() asks every
 * provider for a value and passes the values through newInstance to the constructor. The static
 * create wraps five providers in a new factory. newInstance builds a view model from dependencies
 * the caller already holds, with no providers involved.
 */
package cn.galvadex.aviewer.modules.travelLabel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.modules.tracks.TrackRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TravelLabelViewModel_Factory implements Factory<TravelLabelViewModel> {
  // The providers are stored unresolved, so building the factory does not need any dependency to
  // exist yet.
  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<TravelLabelRepository> travelLabelRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public TravelLabelViewModel_Factory(Provider<TrackRepository> trackRepositoryProvider,
      Provider<TravelLabelRepository> travelLabelRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.travelLabelRepositoryProvider = travelLabelRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TravelLabelViewModel get() {
    // Arguments must stay in constructor order: track repository, travel label repository, user
    // repository, saved state handle, context. Each call asks every provider again, so whether the
    // repositories are shared between view models depends on how those providers are scoped.
    return newInstance(trackRepositoryProvider.get(), travelLabelRepositoryProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  // Static entry point that only wraps the providers; no dependency is resolved until get() runs.
  public static TravelLabelViewModel_Factory create(
      Provider<TrackRepository> trackRepositoryProvider,
      Provider<TravelLabelRepository> travelLabelRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new TravelLabelViewModel_Factory(trackRepositoryProvider, travelLabelRepositoryProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  // A plain constructor call with no provider lookup, used by get() and by callers that already
  // have the five values.
  public static TravelLabelViewModel newInstance(TrackRepository trackRepository,
      TravelLabelRepository travelLabelRepository, UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new TravelLabelViewModel(trackRepository, travelLabelRepository, userRepository, savedStateHandle, context);
  }
}

/*
 * Builds TravelLogViewModel objects for Dagger. The factory keeps one Provider for each
 * constructor argument. Each get() asks all five providers for values and passes them through
 * newInstance to the constructor. The static create only wraps the providers. newInstance takes
 * the dependencies directly, with no providers involved.
 */
package cn.galvadex.aviewer.modules.travelLog;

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
public final class TravelLogViewModel_Factory implements Factory<TravelLogViewModel> {
  // The providers are held unresolved, so none of these dependencies has to exist when the factory
  // itself is built.
  private final Provider<TravelLogRepository> travelLogRepositoryProvider;

  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public TravelLogViewModel_Factory(Provider<TravelLogRepository> travelLogRepositoryProvider,
      Provider<TrackRepository> trackRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.travelLogRepositoryProvider = travelLogRepositoryProvider;
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TravelLogViewModel get() {
    // Argument order differs from the travel label factory: travel log repository, then track
    // repository, then user repository, saved state handle and context. It must match the
    // TravelLogViewModel constructor. Whether the repositories are shared depends on how their
    // providers are scoped.
    return newInstance(travelLogRepositoryProvider.get(), trackRepositoryProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  // Only wraps the providers; no dependency is resolved until get() runs.
  public static TravelLogViewModel_Factory create(
      Provider<TravelLogRepository> travelLogRepositoryProvider,
      Provider<TrackRepository> trackRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new TravelLogViewModel_Factory(travelLogRepositoryProvider, trackRepositoryProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  // A plain constructor call, used by get() and by callers that already hold the five
  // dependencies.
  public static TravelLogViewModel newInstance(TravelLogRepository travelLogRepository,
      TrackRepository trackRepository, UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new TravelLogViewModel(travelLogRepository, trackRepository, userRepository, savedStateHandle, context);
  }
}

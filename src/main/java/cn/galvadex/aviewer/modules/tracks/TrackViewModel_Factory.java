/*
 * Builds TrackViewModel for Dagger from four providers: a track repository, a user repository, a
 * SavedStateHandle and a Context. The constructor and create() only store the providers, without
 * resolving them. Each get() resolves all four and passes them to newInstance, which calls the
 * TrackViewModel constructor directly.
 */
package cn.galvadex.aviewer.modules.tracks;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Creates a new TrackViewModel on each get(); arguments follow its constructor order.
 */
public final class TrackViewModel_Factory implements Factory<TrackViewModel> {
  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public TrackViewModel_Factory(Provider<TrackRepository> trackRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TrackViewModel get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order; if
    // one throws, the later ones are not called and no ViewModel is built.
    return newInstance(trackRepositoryProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get() is called.
   */
  public static TrackViewModel_Factory create(Provider<TrackRepository> trackRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new TrackViewModel_Factory(trackRepositoryProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * Takes resolved values rather than providers, so it can build the ViewModel without any Dagger
   * wiring.
   */
  public static TrackViewModel newInstance(TrackRepository trackRepository, UserRepository userRepository, SavedStateHandle savedStateHandle, Context context) {
    return new TrackViewModel(trackRepository, userRepository, savedStateHandle, context);
  }
}

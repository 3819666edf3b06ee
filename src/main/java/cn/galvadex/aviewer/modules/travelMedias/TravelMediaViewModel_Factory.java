/*
 * Builds TravelMediaViewModel for Dagger from seven providers: a MediaUtil, the track and
 * travel-media repositories, an AppSettingsManager, a UserRepository, a SavedStateHandle and a
 * Context. The constructor and create() only store the providers. Each get() resolves all seven
 * and passes them to newInstance, which calls the ViewModel constructor in the same order. Because
 * the track repository comes from the tracks module, this ViewModel uses both track and media
 * data. When the ViewModel's constructor changes, the fields, both parameter lists and the get()
 * call all have to change with it, keeping the same order.
 */
package cn.galvadex.aviewer.modules.travelMedias;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.modules.settings.AppSettingsManager;
import cn.galvadex.aviewer.modules.tracks.TrackRepository;
import cn.galvadex.aviewer.utils.MediaUtil;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Creates a new TravelMediaViewModel on each get(); arguments follow its constructor order.
 */
public final class TravelMediaViewModel_Factory implements Factory<TravelMediaViewModel> {
  /**
   * One provider per constructor parameter, declared in the constructor's order. Each provider is
   * resolved on every get().
   */
  private final Provider<MediaUtil> mediaUtilProvider;

  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<TravelMediaRepository> travelMediaRepositoryProvider;

  private final Provider<AppSettingsManager> appSettingsManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The SavedStateHandle belongs to one ViewModel instance, so it is resolved fresh for each
   * ViewModel built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public TravelMediaViewModel_Factory(Provider<MediaUtil> mediaUtilProvider, Provider<TrackRepository> trackRepositoryProvider, Provider<TravelMediaRepository> travelMediaRepositoryProvider, Provider<AppSettingsManager> appSettingsManagerProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.mediaUtilProvider = mediaUtilProvider;
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.travelMediaRepositoryProvider = travelMediaRepositoryProvider;
    this.appSettingsManagerProvider = appSettingsManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TravelMediaViewModel get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order. If
    // one throws, the later ones are not called.
    return newInstance(mediaUtilProvider.get(), trackRepositoryProvider.get(), travelMediaRepositoryProvider.get(), appSettingsManagerProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() runs.
   */
  public static TravelMediaViewModel_Factory create(Provider<MediaUtil> mediaUtilProvider, Provider<TrackRepository> trackRepositoryProvider, Provider<TravelMediaRepository> travelMediaRepositoryProvider, Provider<AppSettingsManager> appSettingsManagerProvider, Provider<UserRepository> userRepositoryProvider, Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new TravelMediaViewModel_Factory(mediaUtilProvider, trackRepositoryProvider, travelMediaRepositoryProvider, appSettingsManagerProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * Takes resolved values, so a ViewModel can be built directly, outside the Dagger graph.
   */
  public static TravelMediaViewModel newInstance(MediaUtil mediaUtil, TrackRepository trackRepository, TravelMediaRepository travelMediaRepository, AppSettingsManager appSettingsManager, UserRepository userRepository, SavedStateHandle savedStateHandle, Context context) {
    return new TravelMediaViewModel(mediaUtil, trackRepository, travelMediaRepository, appSettingsManager, userRepository, savedStateHandle, context);
  }
}

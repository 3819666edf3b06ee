/*
 * Builds AddTrackViewModel objects for Dagger from seven providers: the track and file-count
 * repositories, the settings manager, the permission manager, the user repository, a
 * SavedStateHandle and a Context. get() resolves every provider and passes the values to
 * newInstance, which calls the constructor. create only stores the providers and resolves nothing
 * until get() runs.
 */
package cn.galvadex.aviewer.modules.addTrack;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.modules.settings.AppSettingsManager;
import cn.galvadex.aviewer.modules.tracks.FileCountRepository;
import cn.galvadex.aviewer.modules.tracks.TrackRepository;
import cn.galvadex.aviewer.utils.permission.PermissionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AddTrackViewModel_Factory implements Factory<AddTrackViewModel> {
  /**
   * Providers are held rather than their values, so each get() call reads the dependencies at that
   * moment.
   */
  private final Provider<TrackRepository> trackRepositoryProvider;

  private final Provider<FileCountRepository> fileCountRepositoryProvider;

  private final Provider<AppSettingsManager> appSettingsManagerProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  /**
   * The seven providers are stored exactly as given, and no null check is made here.
   */
  public AddTrackViewModel_Factory(Provider<TrackRepository> trackRepositoryProvider,
      Provider<FileCountRepository> fileCountRepositoryProvider,
      Provider<AppSettingsManager> appSettingsManagerProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.trackRepositoryProvider = trackRepositoryProvider;
    this.fileCountRepositoryProvider = fileCountRepositoryProvider;
    this.appSettingsManagerProvider = appSettingsManagerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AddTrackViewModel get() {
    // Arguments are resolved left to right in the constructor's parameter order, and if any
    // provider throws, no view model is built. Reordering here must stay in step with newInstance
    // and the AddTrackViewModel constructor.
    return newInstance(trackRepositoryProvider.get(), fileCountRepositoryProvider.get(), appSettingsManagerProvider.get(), permissionManagerProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  /**
   * None of the providers is invoked here, so building the factory has no side effects on the
   * dependencies.
   */
  public static AddTrackViewModel_Factory create(
      Provider<TrackRepository> trackRepositoryProvider,
      Provider<FileCountRepository> fileCountRepositoryProvider,
      Provider<AppSettingsManager> appSettingsManagerProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new AddTrackViewModel_Factory(trackRepositoryProvider, fileCountRepositoryProvider, appSettingsManagerProvider, permissionManagerProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * Callers that skip the providers must supply every argument themselves, in the same order as
   * the constructor.
   */
  public static AddTrackViewModel newInstance(TrackRepository trackRepository,
      FileCountRepository fileCountRepository, AppSettingsManager appSettingsManager,
      PermissionManager permissionManager, UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new AddTrackViewModel(trackRepository, fileCountRepository, appSettingsManager, permissionManager, userRepository, savedStateHandle, context);
  }
}

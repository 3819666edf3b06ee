/*
 * Builds SelectFileViewModel objects for Dagger. It holds one Provider for each constructor
 * dependency and pulls a value from each one on every get() call. The static create method wraps
 * the four providers in a new factory. newInstance takes values that are already resolved, so a
 * caller holding plain objects can build the view model without going through any provider.
 */
package cn.galvadex.aviewer.composes.filePicker;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.utils.MediaUtil;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SelectFileViewModel_Factory implements Factory<SelectFileViewModel> {
  private final Provider<MediaUtil> mediaUtilProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public SelectFileViewModel_Factory(Provider<MediaUtil> mediaUtilProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.mediaUtilProvider = mediaUtilProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SelectFileViewModel get() {
    // Providers are resolved in the constructor's argument order: media utility, user repository,
    // saved state, then context. Every call goes through newInstance and so returns a new view
    // model rather than a reused one.
    return newInstance(mediaUtilProvider.get(), userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static SelectFileViewModel_Factory create(Provider<MediaUtil> mediaUtilProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new SelectFileViewModel_Factory(mediaUtilProvider, userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  public static SelectFileViewModel newInstance(MediaUtil mediaUtil,
      UserRepository userRepository, SavedStateHandle savedStateHandle, Context context) {
    return new SelectFileViewModel(mediaUtil, userRepository, savedStateHandle, context);
  }
}

/*
 * Builds PosterViewModel instances for dependency injection. The constructor only stores three
 * providers. Each get() call asks them for a repository, a saved-state handle and a context, in
 * that order, and passes the values to newInstance. create wraps the providers exactly as the
 * constructor does. newInstance lets a caller that already holds the three values build a view
 * model without providers.
 */
package cn.galvadex.aviewer.modules.poster;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PosterViewModel_Factory implements Factory<PosterViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public PosterViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PosterViewModel get() {
    // A new PosterViewModel is made on every call, and the providers are not queried until this
    // point.
    return newInstance(userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static PosterViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider) {
    return new PosterViewModel_Factory(userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  public static PosterViewModel newInstance(UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new PosterViewModel(userRepository, savedStateHandle, context);
  }
}

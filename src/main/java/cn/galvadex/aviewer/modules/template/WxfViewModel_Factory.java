/*
 * Builds WxfViewModel instances for dependency injection. The constructor only stores three
 * providers. Each get() call asks them for a repository, a saved-state handle and a context, in
 * that order, and passes the values to newInstance. create wraps the providers exactly as the
 * constructor does. newInstance lets a caller holding the three values build a view model without
 * providers.
 */
package cn.galvadex.aviewer.modules.template;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WxfViewModel_Factory implements Factory<WxfViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public WxfViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WxfViewModel get() {
    // Every call makes a new WxfViewModel, and the providers are not queried before this point.
    return newInstance(userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static WxfViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider) {
    return new WxfViewModel_Factory(userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  public static WxfViewModel newInstance(UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new WxfViewModel(userRepository, savedStateHandle, context);
  }
}

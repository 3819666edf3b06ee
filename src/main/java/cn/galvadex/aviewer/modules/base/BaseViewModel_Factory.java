/*
 * Builds BaseViewModel objects for Dagger from three providers: a UserRepository, a
 * SavedStateHandle and a Context. get() resolves all three in constructor order and forwards them
 * to newInstance. create only stores the providers, and newInstance lets callers build the view
 * model from values they already hold.
 */
package cn.galvadex.aviewer.modules.base;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BaseViewModel_Factory implements Factory<BaseViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public BaseViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseViewModel get() {
    // No instance is kept, so each call returns a new view model built from whatever the providers
    // give at that moment. If any provider throws, nothing is built.
    return newInstance(userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static BaseViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new BaseViewModel_Factory(userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * The argument order matches the BaseViewModel constructor and must change along with it.
   */
  public static BaseViewModel newInstance(UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new BaseViewModel(userRepository, savedStateHandle, context);
  }
}

/*
 * Builds UserViewModel instances for Dagger from three providers: a UserRepository, a
 * SavedStateHandle and a Context. The constructor and create only store the providers, and each
 * get call asks each provider for a value, then passes them to newInstance, which calls the
 * UserViewModel constructor directly.
 */
package cn.galvadex.aviewer.modules.user;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserViewModel_Factory implements Factory<UserViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public UserViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserViewModel get() {
    // Provider order must match the UserViewModel constructor order: repository, saved-state
    // handle, context.
    return newInstance(userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  public static UserViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new UserViewModel_Factory(userRepositoryProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * Static path that skips the providers, usable when the three arguments are already at hand.
   */
  public static UserViewModel newInstance(UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context) {
    return new UserViewModel(userRepository, savedStateHandle, context);
  }
}

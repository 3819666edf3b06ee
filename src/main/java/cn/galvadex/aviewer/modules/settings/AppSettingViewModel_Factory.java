/*
 * Builds AppSettingViewModel instances in two steps. First, get() fetches a repository, a
 * saved-state handle, a context and an AppSettingsManager from its providers and passes them to
 * the constructor through newInstance. Second, it sets the webUtil field through
 * AppSettingViewModel_MembersInjector. The constructor of this factory only stores the five
 * providers, so nothing is resolved until get() runs. newInstance covers only the constructor
 * step, so a caller using it directly must set webUtil itself.
 */
package cn.galvadex.aviewer.modules.settings;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import cn.galvadex.aviewer.data.repository.UserRepository;
import cn.galvadex.aviewer.utils.network.WebUtil;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingViewModel_Factory implements Factory<AppSettingViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AppSettingsManager> appSettingsManagerProvider;

  private final Provider<WebUtil> webUtilProvider;

  public AppSettingViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider,
      Provider<AppSettingsManager> appSettingsManagerProvider,
      Provider<WebUtil> webUtilProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
    this.appSettingsManagerProvider = appSettingsManagerProvider;
    this.webUtilProvider = webUtilProvider;
  }

  @Override
  public AppSettingViewModel get() {
    AppSettingViewModel instance = newInstance(userRepositoryProvider.get(), savedStateHandleProvider.get(), contextProvider.get(), appSettingsManagerProvider.get());
    // The field is filled after the AppSettingViewModel constructor returns, so code inside that
    // constructor cannot yet see the injected WebUtil. The webUtil provider is also queried last,
    // after the four constructor values.
    AppSettingViewModel_MembersInjector.injectWebUtil(instance, webUtilProvider.get());
    return instance;
  }

  public static AppSettingViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Context> contextProvider, Provider<AppSettingsManager> appSettingsManagerProvider,
      Provider<WebUtil> webUtilProvider) {
    return new AppSettingViewModel_Factory(userRepositoryProvider, savedStateHandleProvider, contextProvider, appSettingsManagerProvider, webUtilProvider);
  }

  public static AppSettingViewModel newInstance(UserRepository userRepository,
      SavedStateHandle savedStateHandle, Context context,
      AppSettingsManager appSettingsManager) {
    return new AppSettingViewModel(userRepository, savedStateHandle, context, appSettingsManager);
  }
}

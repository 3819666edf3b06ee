/*
 * Sets the webUtil field of an AppSettingViewModel that already exists. injectMembers takes a
 * WebUtil from the stored provider and hands it to the static injectWebUtil, which the view model
 * factory also calls directly.
 */
package cn.galvadex.aviewer.modules.settings;

import cn.galvadex.aviewer.utils.network.WebUtil;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AppSettingViewModel_MembersInjector implements MembersInjector<AppSettingViewModel> {
  private final Provider<WebUtil> webUtilProvider;

  public AppSettingViewModel_MembersInjector(Provider<WebUtil> webUtilProvider) {
    this.webUtilProvider = webUtilProvider;
  }

  public static MembersInjector<AppSettingViewModel> create(Provider<WebUtil> webUtilProvider) {
    return new AppSettingViewModel_MembersInjector(webUtilProvider);
  }

  @Override
  public void injectMembers(AppSettingViewModel instance) {
    injectWebUtil(instance, webUtilProvider.get());
  }

  public static void injectWebUtil(AppSettingViewModel instance, WebUtil webUtil) {
    // Assigning from this class means the field cannot be private; each call overwrites any
    // earlier value.
    instance.webUtil = webUtil;
  }
}

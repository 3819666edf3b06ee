/*
 * Builds VersionUpdateViewModel instances for Dagger from four providers: WebUtil,
 * VersionUpdateManager, PermissionManager and Context. The constructor and create only store the
 * providers; nothing is fetched until get, which pulls one value from each provider and passes
 * them to newInstance.
 */
package cn.galvadex.aviewer.version;

import android.content.Context;

import cn.galvadex.aviewer.utils.VersionUpdateManager;
import cn.galvadex.aviewer.utils.network.WebUtil;
import cn.galvadex.aviewer.utils.permission.PermissionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VersionUpdateViewModel_Factory implements Factory<VersionUpdateViewModel> {
  private final Provider<WebUtil> webUtilProvider;

  private final Provider<VersionUpdateManager> versionUpdateManagerProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<Context> contextProvider;

  public VersionUpdateViewModel_Factory(Provider<WebUtil> webUtilProvider,
      Provider<VersionUpdateManager> versionUpdateManagerProvider,
      Provider<PermissionManager> permissionManagerProvider, Provider<Context> contextProvider) {
    this.webUtilProvider = webUtilProvider;
    this.versionUpdateManagerProvider = versionUpdateManagerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public VersionUpdateViewModel get() {
    // Arguments follow the VersionUpdateViewModel constructor order: WebUtil,
    // VersionUpdateManager, PermissionManager, Context; each provider is called once per get.
    return newInstance(webUtilProvider.get(), versionUpdateManagerProvider.get(), permissionManagerProvider.get(), contextProvider.get());
  }

  public static VersionUpdateViewModel_Factory create(Provider<WebUtil> webUtilProvider,
      Provider<VersionUpdateManager> versionUpdateManagerProvider,
      Provider<PermissionManager> permissionManagerProvider, Provider<Context> contextProvider) {
    return new VersionUpdateViewModel_Factory(webUtilProvider, versionUpdateManagerProvider, permissionManagerProvider, contextProvider);
  }

  /**
   * Direct constructor call for when the four values are already available, bypassing the
   * providers.
   */
  public static VersionUpdateViewModel newInstance(WebUtil webUtil,
      VersionUpdateManager versionUpdateManager, PermissionManager permissionManager,
      Context context) {
    return new VersionUpdateViewModel(webUtil, versionUpdateManager, permissionManager, context);
  }
}

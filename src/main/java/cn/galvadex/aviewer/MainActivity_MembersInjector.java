/*
 * Puts a WebUtil taken from a provider into a MainActivity's webUtil field whenever injectMembers
 * runs.
 */
package cn.galvadex.aviewer;

import cn.galvadex.aviewer.utils.network.WebUtil;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<WebUtil> webUtilProvider;

  public MainActivity_MembersInjector(Provider<WebUtil> webUtilProvider) {
    this.webUtilProvider = webUtilProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<WebUtil> webUtilProvider) {
    return new MainActivity_MembersInjector(webUtilProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectWebUtil(instance, webUtilProvider.get());
  }

  /**
   * Static so a component can assign a WebUtil it already holds without a provider; the field must
   * not be private, since it is assigned directly from this package.
   */
  public static void injectWebUtil(MainActivity instance, WebUtil webUtil) {
    instance.webUtil = webUtil;
  }
}

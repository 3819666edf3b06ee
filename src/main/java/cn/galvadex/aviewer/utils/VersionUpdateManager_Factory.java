/*
 * Creates VersionUpdateManager objects for Dagger; get pulls a context from the stored provider on
 * each call and passes it to newInstance, which calls the constructor.
 */
package cn.galvadex.aviewer.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VersionUpdateManager_Factory implements Factory<VersionUpdateManager> {
  private final Provider<Context> contextProvider;

  public VersionUpdateManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VersionUpdateManager get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only stores the provider; no context is fetched until get runs.
   */
  public static VersionUpdateManager_Factory create(Provider<Context> contextProvider) {
    return new VersionUpdateManager_Factory(contextProvider);
  }

  public static VersionUpdateManager newInstance(Context context) {
    return new VersionUpdateManager(context);
  }
}

/*
 * Creates AppSettingsManager objects from a context. The constructor stores the context provider.
 * Each get() call asks the provider for a context and builds a new manager through newInstance,
 * which a caller already holding a context can use directly.
 */
package cn.galvadex.aviewer.modules.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsManager_Factory implements Factory<AppSettingsManager> {
  private final Provider<Context> contextProvider;

  public AppSettingsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsManager get() {
    return newInstance(contextProvider.get());
  }

  public static AppSettingsManager_Factory create(Provider<Context> contextProvider) {
    return new AppSettingsManager_Factory(contextProvider);
  }

  public static AppSettingsManager newInstance(Context context) {
    return new AppSettingsManager(context);
  }
}

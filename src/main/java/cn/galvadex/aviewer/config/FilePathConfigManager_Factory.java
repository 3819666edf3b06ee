/*
 * Builds FilePathConfigManager from a Context supplied through a Provider. get() resolves the
 * provider on each call and hands the context to newInstance. newInstance calls the constructor
 * directly, so a caller can also use it without Dagger when it already holds a context.
 */
package cn.galvadex.aviewer.config;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FilePathConfigManager_Factory implements Factory<FilePathConfigManager> {
  private final Provider<Context> contextProvider;

  public FilePathConfigManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FilePathConfigManager get() {
    return newInstance(contextProvider.get());
  }

  public static FilePathConfigManager_Factory create(Provider<Context> contextProvider) {
    return new FilePathConfigManager_Factory(contextProvider);
  }

  public static FilePathConfigManager newInstance(Context context) {
    return new FilePathConfigManager(context);
  }
}

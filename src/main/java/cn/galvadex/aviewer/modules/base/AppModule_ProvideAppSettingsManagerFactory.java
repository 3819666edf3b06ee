/*
 * Supplies AppSettingsManager to Dagger by passing a Context from the stored provider to
 * AppModule.INSTANCE.provideAppSettingsManager. The result goes through checkNotNullFromProvides,
 * so a null return throws at once instead of being injected.
 */
package cn.galvadex.aviewer.modules.base;

import android.content.Context;

import cn.galvadex.aviewer.modules.settings.AppSettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideAppSettingsManagerFactory implements Factory<AppSettingsManager> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppSettingsManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppSettingsManager get() {
    // This factory keeps no instance, so each get() resolves the Context and calls the module
    // method again.
    return provideAppSettingsManager(contextProvider.get());
  }

  public static AppModule_ProvideAppSettingsManagerFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideAppSettingsManagerFactory(contextProvider);
  }

  /**
   * Callers that already hold a Context can use this directly and skip the provider.
   */
  public static AppSettingsManager provideAppSettingsManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppSettingsManager(context));
  }
}

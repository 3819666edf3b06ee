/*
 * Supplies the key-set entry for AppSettingViewModel; get() boxes the result of KeyModule.provide,
 * which is always true.
 */
package cn.galvadex.aviewer.modules.settings;

import dagger.internal.Factory;

public final class AppSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppSettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when create() first loads this holder class, and JVM class initialization
   * makes that happen exactly once.
   */
  private static final class InstanceHolder {
    static final AppSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

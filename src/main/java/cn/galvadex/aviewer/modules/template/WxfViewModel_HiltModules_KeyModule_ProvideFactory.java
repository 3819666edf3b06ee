/*
 * Supplies the key-set entry for WxfViewModel; get() and provide() both defer to
 * KeyModule.provide, so the value is always true.
 */
package cn.galvadex.aviewer.modules.template;

import dagger.internal.Factory;

public final class WxfViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WxfViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WxfViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built once, when create() first loads this holder class during JVM class
   * initialization.
   */
  private static final class InstanceHolder {
    static final WxfViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WxfViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

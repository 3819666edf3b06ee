/*
 * Supplies the key-set entry for PosterViewModel; get() and provide() both defer to
 * KeyModule.provide, so the value is always true.
 */
package cn.galvadex.aviewer.modules.poster;

import dagger.internal.Factory;

public final class PosterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PosterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PosterViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create() first touches this holder class, and JVM class initialization
   * makes that happen once.
   */
  private static final class InstanceHolder {
    static final PosterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PosterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

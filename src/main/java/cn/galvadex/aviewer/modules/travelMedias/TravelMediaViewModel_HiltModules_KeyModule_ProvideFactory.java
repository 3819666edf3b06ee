/*
 * Supplies Hilt's key-set flag for TravelMediaViewModel to Dagger by forwarding to
 * TravelMediaViewModel_HiltModules.KeyModule.provide(). The shared instance sits in a nested
 * holder class and is built the first time create() is called.
 */
package cn.galvadex.aviewer.modules.travelMedias;

import dagger.internal.Factory;

/**
 * Stateless factory. create() always hands out one shared instance.
 */
public final class TravelMediaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result of provide() to match Factory<Boolean>.
    return provide();
  }

  public static TravelMediaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true.
   */
  public static boolean provide() {
    return TravelMediaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this class once, on first access from create(), so concurrent first calls
   * receive the same object.
   */
  private static final class InstanceHolder {
    static final TravelMediaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TravelMediaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

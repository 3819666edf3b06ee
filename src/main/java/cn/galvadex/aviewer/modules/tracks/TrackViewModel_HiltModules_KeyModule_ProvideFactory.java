/*
 * Supplies Hilt's key-set flag for TrackViewModel to Dagger by forwarding to
 * TrackViewModel_HiltModules.KeyModule.provide(). The shared instance sits in a nested holder
 * class and is built on the first create().
 */
package cn.galvadex.aviewer.modules.tracks;

import dagger.internal.Factory;

/**
 * Stateless factory. create() always hands out one shared instance.
 */
public final class TrackViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result of provide() to fit Factory<Boolean>.
    return provide();
  }

  public static TrackViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true.
   */
  public static boolean provide() {
    return TrackViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization runs once, on first access from create(), so every caller shares this
   * single object.
   */
  private static final class InstanceHolder {
    static final TrackViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrackViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

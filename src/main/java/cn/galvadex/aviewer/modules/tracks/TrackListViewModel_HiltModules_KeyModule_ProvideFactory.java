/*
 * Supplies Hilt's key-set flag for TrackListViewModel to Dagger by forwarding to
 * TrackListViewModel_HiltModules.KeyModule.provide(). The shared instance lives in a nested holder
 * class, so it is built the first time create() runs.
 */
package cn.galvadex.aviewer.modules.tracks;

import dagger.internal.Factory;

/**
 * Stateless factory. create() always hands out one shared instance.
 */
public final class TrackListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive boolean from provide() is autoboxed to Boolean to satisfy Factory<Boolean>.
    return provide();
  }

  public static TrackListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true.
   */
  public static boolean provide() {
    return TrackListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this class once, on first use in create(), so concurrent first calls still
   * get the same instance.
   */
  private static final class InstanceHolder {
    static final TrackListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrackListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

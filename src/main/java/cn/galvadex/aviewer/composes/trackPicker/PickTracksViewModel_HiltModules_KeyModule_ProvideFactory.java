/*
 * Supplies the boolean for the key-set entry by delegating to KeyModule.provide(), which always
 * returns true. Because the factory holds no state, create() returns a single shared instance from
 * a lazily initialised holder class.
 */
package cn.galvadex.aviewer.composes.trackPicker;

import dagger.internal.Factory;

public final class PickTracksViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PickTracksViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PickTracksViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PickTracksViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PickTracksViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

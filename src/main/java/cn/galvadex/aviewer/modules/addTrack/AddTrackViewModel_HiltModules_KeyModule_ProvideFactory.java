/*
 * Provides KeyModule's constant true as a Dagger factory. Because the factory has no state, create
 * always returns one shared instance from a holder class that is loaded only when first used.
 */
package cn.galvadex.aviewer.modules.addTrack;

import dagger.internal.Factory;

public final class AddTrackViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddTrackViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddTrackViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AddTrackViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddTrackViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

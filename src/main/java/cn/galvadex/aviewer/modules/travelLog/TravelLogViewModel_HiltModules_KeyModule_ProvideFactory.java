/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean; get() and the static provide both
 * return the module's constant true.
 */
package cn.galvadex.aviewer.modules.travelLog;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TravelLogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  // The factory has no state, so every caller receives the same shared instance.
  public static TravelLogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TravelLogViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class delays creating the instance until create() is first called, and class
  // initialization builds it once.
  private static final class InstanceHolder {
    static final TravelLogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TravelLogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

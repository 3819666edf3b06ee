/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. Both get() and the static provide hand
 * back the module's constant true.
 */
package cn.galvadex.aviewer.modules.travelLabel;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TravelLabelViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  // The factory holds no state, so every caller gets the one shared instance.
  public static TravelLabelViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TravelLabelViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class delays building the instance until create() is first called, and class
  // initialization makes that creation happen once.
  private static final class InstanceHolder {
    static final TravelLabelViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TravelLabelViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

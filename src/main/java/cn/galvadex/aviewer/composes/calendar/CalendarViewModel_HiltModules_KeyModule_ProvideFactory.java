/*
 * Supplies the Boolean bound by CalendarViewModel_HiltModules.KeyModule; get() and the static
 * provide() both return that module's value.
 */
package cn.galvadex.aviewer.composes.calendar;

import dagger.internal.Factory;

/**
 * Stateless factory. create() always hands out one shared instance.
 */
public final class CalendarViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CalendarViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true.
   */
  public static boolean provide() {
    return CalendarViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create(), so the single instance is made
   * lazily without locking.
   */
  private static final class InstanceHolder {
    static final CalendarViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CalendarViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

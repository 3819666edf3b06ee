/*
 * Exposes the Boolean from UserViewModel_HiltModules.KeyModule.provide() to Dagger as a Factory;
 * get() and the static provide() both return that value, and create() returns the holder's
 * instance.
 */
package cn.galvadex.aviewer.modules.user;

import dagger.internal.Factory;

/**
 * Stateless factory. create() always hands out one shared instance.
 */
public final class UserViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UserViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Always true.
   */
  public static boolean provide() {
    return UserViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on first access to INSTANCE, so the shared instance is built
   * lazily and once.
   */
  private static final class InstanceHolder {
    static final UserViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies KeyModule's true flag as a Dagger Factory; create returns one shared instance built
 * when the InstanceHolder class is first initialized, and get and provide both delegate to
 * KeyModule.provide.
 */
package cn.galvadex.aviewer.version;

import dagger.internal.Factory;

public final class VersionUpdateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VersionUpdateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VersionUpdateViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final VersionUpdateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VersionUpdateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

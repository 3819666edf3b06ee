/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry.
 */
package cn.galvadex.aviewer.modules.addTrack;

public final class AddTrackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AddTrackViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.addTrack.AddTrackViewModel";
}

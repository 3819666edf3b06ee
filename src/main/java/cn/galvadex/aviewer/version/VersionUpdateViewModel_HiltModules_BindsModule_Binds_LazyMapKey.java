/*
 * Holds VersionUpdateViewModel's qualified class name as the string key for BindsModule's map
 * entry.
 */
package cn.galvadex.aviewer.version;

public final class VersionUpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VersionUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.version.VersionUpdateViewModel";
}

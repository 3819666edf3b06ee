/*
 * Holds VersionUpdateViewModel's qualified class name as the string key for KeyModule's key-set
 * entry.
 */
package cn.galvadex.aviewer.version;

public final class VersionUpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VersionUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.version.VersionUpdateViewModel";
}

/*
 * Holds TravelMediaViewModel's qualified class name as a string key for its lazy class-keyed map
 * entry.
 */
package cn.galvadex.aviewer.modules.travelMedias;

public final class TravelMediaViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TravelMediaViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.travelMedias.TravelMediaViewModel";
}

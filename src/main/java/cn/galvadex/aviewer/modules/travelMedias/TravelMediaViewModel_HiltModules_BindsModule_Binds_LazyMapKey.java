package cn.galvadex.aviewer.modules.travelMedias;

public final class TravelMediaViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TravelMediaViewModel keepFieldType;

  /**
   * Must equal TravelMediaViewModel's fully qualified name, because the map key is matched by this string.
   */
  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.travelMedias.TravelMediaViewModel";
}

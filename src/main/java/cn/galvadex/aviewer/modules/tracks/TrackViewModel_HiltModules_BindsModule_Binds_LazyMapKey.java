package cn.galvadex.aviewer.modules.tracks;

public final class TrackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TrackViewModel keepFieldType;

  /**
   * Must equal TrackViewModel's fully qualified name, because the map key is matched by this string.
   */
  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.tracks.TrackViewModel";
}

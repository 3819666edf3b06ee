package cn.galvadex.aviewer.modules.tracks;

public final class TrackListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TrackListViewModel keepFieldType;

  /**
   * Must equal TrackListViewModel's fully qualified name, because the map key is matched by this string.
   */
  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.tracks.TrackListViewModel";
}

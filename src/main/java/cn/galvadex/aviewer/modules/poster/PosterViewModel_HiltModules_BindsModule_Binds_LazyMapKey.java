package cn.galvadex.aviewer.modules.poster;

public final class PosterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Class key for the view model map, given by name.
  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.poster.PosterViewModel";

  /**
   * Never assigned; its type ties PosterViewModel to the key name.
   */
  static PosterViewModel keepFieldType;
}

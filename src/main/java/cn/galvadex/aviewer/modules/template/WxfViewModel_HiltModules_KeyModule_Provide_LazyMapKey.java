package cn.galvadex.aviewer.modules.template;

public final class WxfViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Class key for the view model map, given by name.
  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.template.WxfViewModel";

  /**
   * Never assigned; its type ties WxfViewModel to the key name.
   */
  static WxfViewModel keepFieldType;
}

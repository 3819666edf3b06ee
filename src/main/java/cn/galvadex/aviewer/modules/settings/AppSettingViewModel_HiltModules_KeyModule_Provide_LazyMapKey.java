package cn.galvadex.aviewer.modules.settings;

public final class AppSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Class key for the view model map, given by name.
  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.settings.AppSettingViewModel";

  /**
   * Never assigned; its type ties AppSettingViewModel to the key name.
   */
  static AppSettingViewModel keepFieldType;
}

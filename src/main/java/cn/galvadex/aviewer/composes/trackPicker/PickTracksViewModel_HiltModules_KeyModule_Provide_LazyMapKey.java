/*
 * Stores the view model's fully qualified class name as the string key for the key-set entry.
 */
package cn.galvadex.aviewer.composes.trackPicker;

public final class PickTracksViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "cn.galvadex.aviewer.composes.trackPicker.PickTracksViewModel";

  static PickTracksViewModel keepFieldType = null;
}

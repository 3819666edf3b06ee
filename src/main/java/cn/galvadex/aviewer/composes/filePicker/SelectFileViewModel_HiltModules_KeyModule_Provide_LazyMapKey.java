/*
 * Stores the view model's fully qualified class name as the string key for the key-set entry.
 */
package cn.galvadex.aviewer.composes.filePicker;

public final class SelectFileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "cn.galvadex.aviewer.composes.filePicker.SelectFileViewModel";

  static SelectFileViewModel keepFieldType = null;
}

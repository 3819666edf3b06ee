/*
 * Holds the fully qualified class name used as the lazy key for the KeyModule map entry.
 */
package cn.galvadex.aviewer.modules.base;

public final class BaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BaseViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.base.BaseViewModel";
}

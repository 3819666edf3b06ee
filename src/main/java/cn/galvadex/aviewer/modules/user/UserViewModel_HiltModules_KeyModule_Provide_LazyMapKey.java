/*
 * Holds UserViewModel's qualified class name as the string key for KeyModule's key-set entry.
 */
package cn.galvadex.aviewer.modules.user;

public final class UserViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UserViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.user.UserViewModel";
}

/*
 * Holds UserViewModel's qualified class name as the string key for BindsModule's map entry.
 */
package cn.galvadex.aviewer.modules.user;

public final class UserViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static UserViewModel keepFieldType;

  public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.user.UserViewModel";
}

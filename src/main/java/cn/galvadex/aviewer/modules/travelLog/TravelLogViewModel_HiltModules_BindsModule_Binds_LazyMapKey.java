/*
 * Holds, as a string, the class name that BindsModule uses as its lazy map key, next to a field
 * typed to that class.
 */
package cn.galvadex.aviewer.modules.travelLog;

public final class TravelLogViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.travelLog.TravelLogViewModel";
    static TravelLogViewModel keepFieldType;
}

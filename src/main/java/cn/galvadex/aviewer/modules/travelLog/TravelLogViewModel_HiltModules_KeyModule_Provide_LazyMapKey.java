/*
 * Holds, as a string, the class name that KeyModule uses as its lazy map key, next to a field
 * typed to that class.
 */
package cn.galvadex.aviewer.modules.travelLog;

public final class TravelLogViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
    public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.travelLog.TravelLogViewModel";
    static TravelLogViewModel keepFieldType;
}

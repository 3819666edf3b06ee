/*
 * Holds the fully qualified class name used as the lazy map key for CalendarViewModel's binding.
 */
package cn.galvadex.aviewer.composes.calendar;

public final class CalendarViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "cn.galvadex.aviewer.composes.calendar.CalendarViewModel";
    static CalendarViewModel keepFieldType;
}

package cn.galvadex.aviewer.modules.travelLabel;

/**
 * Keeps track of the @LazyClassKey annotation value used by {@link TravelLabelViewModel_HiltModules.BindsModule#binds}.
 */
public final class TravelLabelViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    /**
     * Must stay equal to TravelLabelViewModel's fully qualified class name.
     */
    public static String lazyClassKeyName = "cn.galvadex.aviewer.modules.travelLabel.TravelLabelViewModel";
    static TravelLabelViewModel keepFieldType;
}

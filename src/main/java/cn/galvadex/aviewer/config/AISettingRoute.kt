/*
 * Singleton route keyed "AISettingsScreen"; icon and title are both -1, and action stays the
 * default.
 */
package cn.galvadex.aviewer.config

object AISettingRoute: ScreenRoute<Any> {
    override val icon: Int
        get() = -1
    override val title: Int
        get() = -1
    override val route: String
        get() = "AISettingsScreen"
}

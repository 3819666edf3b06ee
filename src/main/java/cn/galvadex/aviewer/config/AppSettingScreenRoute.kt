/*
 * Singleton route keyed "AppSettingScreen", using the setting20 drawable and setting string
 * resources.
 */
package cn.galvadex.aviewer.config

import cn.galvadex.aviewer.R

object AppSettingScreenRoute: ScreenRoute<Any> {
    override val icon: Int
        get() = R.drawable.setting20
    override val title: Int
        get() = R.string.setting
    override val route: String
        get() = "AppSettingScreen"
}

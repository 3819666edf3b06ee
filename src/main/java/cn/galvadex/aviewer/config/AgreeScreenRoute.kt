/*
 * Singleton route keyed "AgreeScreen" that reuses the track20 drawable and track title string.
 */
package cn.galvadex.aviewer.config

import cn.galvadex.aviewer.R

object AgreeScreenRoute:ScreenRoute<Any> {
    override val icon: Int
        get() = R.drawable.track20
    override val title: Int
        get() = R.string.track
    override val route: String
        get() = "AgreeScreen"
}

/*
 * Singleton route whose key "mapScreen" differs from its object name; its title is the track
 * string.
 */
package cn.galvadex.aviewer.config

import cn.galvadex.aviewer.R

object TrackScreenRoute: ScreenRoute<Any> {
    override val icon: Int
        get() = -1
    override val title: Int
        get() =  R.string.track
    override val route: String
        get() = "mapScreen"
}

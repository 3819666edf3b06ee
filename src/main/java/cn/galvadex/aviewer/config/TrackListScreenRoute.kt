/*
 * Singleton route keyed "TrackListScreen", sharing the track20 icon and track title with
 * AgreeScreenRoute.
 */
package cn.galvadex.aviewer.config

import cn.galvadex.aviewer.R

object TrackListScreenRoute:ScreenRoute<Any> {
    override val icon: Int
        get() = R.drawable.track20
    override val title: Int
        get() = R.string.track
    override val route: String
        get() = "TrackListScreen"
}

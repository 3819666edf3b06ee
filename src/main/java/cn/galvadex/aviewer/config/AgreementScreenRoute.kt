/*
 * Singleton route keyed "AgreementScreen" with the track title string, icon -1 and the default
 * action.
 */
package cn.galvadex.aviewer.config

import cn.galvadex.aviewer.R

object AgreementScreenRoute: ScreenRoute<Any> {
    override val icon: Int
        get() = -1
    override val title: Int
        get() =  R.string.track
    override val route: String
        get() = "AgreementScreen"
}

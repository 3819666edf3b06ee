/*
 * Singleton route keyed "MapSource"; icon and title are both -1.
 */
package cn.galvadex.aviewer.config

object MapSourceRoute: ScreenRoute<Any> {
    override val icon: Int
        get() = -1
    override val title: Int
        get() = -1
    override val route: String
        get() = "MapSource"
}

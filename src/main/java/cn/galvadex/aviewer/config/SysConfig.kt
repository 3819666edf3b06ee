package cn.galvadex.aviewer.config

object SysConfig {
    /**
     * Stays false until some caller sets it.
     */
    var hasBarometer:Boolean = false

    /**
     * Shared log tag.
     */
    val TAG = "aviewer"
}

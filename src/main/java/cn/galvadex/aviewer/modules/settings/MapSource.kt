/*
 * Map source choices with display labels; fromName matches constant names exactly and returns null
 * otherwise.
 */
package cn.galvadex.aviewer.modules.settings

enum class MapSource(val displayName: String) {
    AMAP("高德地图");

    companion object {
        fun fromName(name: String): MapSource? {
            for (entry in entries) {
                if (entry.name == name) return entry
            }
            return null
        }
    }
}

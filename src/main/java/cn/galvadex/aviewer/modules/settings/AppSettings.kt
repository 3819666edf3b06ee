/*
 * Holds the app's settings as one immutable value in which every field has a default, so
 * AppSettings() is a complete starting state and changes come from copy().
 */
package cn.galvadex.aviewer.modules.settings

data class AppSettings(
    val mapSource: MapSource? = MapSource.AMAP,
    val themeMode: ThemeMode = ThemeMode.DARK,
    val ignoreNearbyPoints: Boolean = false,
    val isSaveMediaToLocal: Boolean = false,
    val mapSourceKeys: Map<MapSource, String> = DEFAULT_MAP_SOURCE_KEYS,
    val lastMapCenter: LatLng = LatLng(),
    val aiAPIKey: String = AI_API_KEY,
    val aiWords: List<String> = AI_WORDS,
    val skipEmptyMonth: Boolean = true,
    val isFirstOpen: Boolean = true,
    val showAd: Boolean = true,
    val isLoaded: Boolean = false
) {
    companion object {
        /**
         * The default key map has one entry, for AMAP, so other sources start without a key.
         */
        val DEFAULT_MAP_SOURCE_KEYS = mapOf<MapSource, String>(
            MapSource.AMAP to ""
        )
        val AI_API_KEY = ""
        val AI_WORDS = listOf("自然生动", "不要太文艺")
    }


}

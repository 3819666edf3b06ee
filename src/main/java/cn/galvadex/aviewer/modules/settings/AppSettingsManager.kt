/*
 * Persists the app's settings in one Preferences DataStore and exposes them as a single Flow of
 * AppSettings. On the read path, each stored key becomes a typed field. Enum names are parsed with
 * valueOf, while the map-source keys, the map center and the word list are decoded from JSON
 * strings. A value that is missing or cannot be parsed falls back to a default instead of failing
 * the flow. Each setter runs its own DataStore edit that writes one key, and the appSettings flow
 * then emits a freshly mapped AppSettings.
 */
package cn.galvadex.aviewer.modules.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 应用设置的 DataStore（每个进程只能有一个实例，所以挂在 Context 上）
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Every read and write in this class goes through this delegate-backed instance, so they all share
 * the one store named "settings".
 */
fun getDataStore(context: Context): DataStore<Preferences> = context.settingsDataStore

/**
 * 应用设置管理器
 * 使用 DataStore 实现设置的持久化存储
 * 使用 kotlinx.serialization 进行序列化
 *
 * @property context 应用上下文，通过 Hilt 注入
 */
@Singleton
class AppSettingsManager @Inject constructor(@param:ApplicationContext private val context: Context) {
    /**
     * These strings are the stored identifiers. Renaming one leaves the old value unreachable, and
     * the read path then silently returns that field's default.
     */
    private object PreferencesKeys {
        val MAP_SOURCE = stringPreferencesKey("map_source")
        val MAP_SOURCE_KEYS = stringPreferencesKey("map_source_keys")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val IGNORE_NEARBY_POINTS_KEY = booleanPreferencesKey("ignore_nearby_points")
        val LAST_MAP_CENTER = stringPreferencesKey("last_map_center")
        val IS_SAVE_MEDIA_TO_LOCAL = booleanPreferencesKey("is_save_media_to_local")
        val AI_API_KEY = stringPreferencesKey("ai_api_key")
        val AI_WORDS = stringPreferencesKey("ai_words")
        val SKIP_EMPTY_MONTH = booleanPreferencesKey("skip_empty_month")
        val IS_FIRST_OPEN = booleanPreferencesKey("is_first_open")
        val SHOW_AD = booleanPreferencesKey("show_ad")
    }

    /**
     * ignoreUnknownKeys lets decoding succeed when stored JSON objects contain fields that the
     * target type does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * 将字符串转换为地图来源枚举
     */
    private fun stringToMapSource(value: String?): MapSource = try {
        // A null value means nothing is stored yet, so AMAP's own name is parsed. A stored name
        // that no longer matches any constant throws and is caught, which also yields AMAP.
        MapSource.valueOf(value ?: MapSource.AMAP.name)
    } catch (_: IllegalArgumentException) {
        MapSource.AMAP
    }

    /**
     * 将字符串转换为主题模式枚举
     */
    private fun stringToThemeMode(value: String?): ThemeMode = try {
        // Follows the same pattern as stringToMapSource: an absent value or an unknown name both
        // resolve to SYSTEM.
        ThemeMode.valueOf(value ?: ThemeMode.SYSTEM.name)
    } catch (_: IllegalArgumentException) {
        ThemeMode.SYSTEM
    }

    /**
     * 获取应用设置数据流
     */
    val appSettings: Flow<AppSettings> = getDataStore(context).data.map { preferences ->
        AppSettings(mapSource = stringToMapSource(preferences[PreferencesKeys.MAP_SOURCE]),
                    themeMode = stringToThemeMode(preferences[PreferencesKeys.THEME_MODE]),
                    ignoreNearbyPoints = preferences[PreferencesKeys.IGNORE_NEARBY_POINTS_KEY] ?: false,
                    isSaveMediaToLocal = preferences[PreferencesKeys.IS_SAVE_MEDIA_TO_LOCAL] ?: false,
                    mapSourceKeys = loadMapSourceKeys(preferences[PreferencesKeys.MAP_SOURCE_KEYS]),
                    lastMapCenter = loadLastMapCenter(preferences[PreferencesKeys.LAST_MAP_CENTER]),
                    aiAPIKey = preferences[PreferencesKeys.AI_API_KEY] ?: AppSettings.AI_API_KEY,
                    aiWords = loadAIWords(preferences[PreferencesKeys.AI_WORDS]),
                    skipEmptyMonth = preferences[PreferencesKeys.SKIP_EMPTY_MONTH] ?: true,
                    isFirstOpen = preferences[PreferencesKeys.IS_FIRST_OPEN] ?: true,
                    showAd = preferences[PreferencesKeys.SHOW_AD] ?: false,
                    true)
    }

    /**
     * 加载地图源密钥映射
     */
    private fun loadMapSourceKeys(jsonString: String?): Map<MapSource, String> {
        // An absent or empty string returns the default map unchanged.
        if (jsonString.isNullOrEmpty()) return AppSettings.DEFAULT_MAP_SOURCE_KEYS

        return try {
            val stringMap = json.decodeFromString<Map<String, String>>(jsonString)
            // Each entry whose key MapSource.fromName returns null for is dropped, so one
            // unrecognised name does not discard the other entries.
            stringMap.mapNotNull { (key, value) ->
                MapSource.fromName(key)?.let { it to value }
            }.toMap()
        } catch (_: Exception) {
            // Malformed JSON replaces the whole result with the defaults rather than returning a
            // partial map.
            AppSettings.DEFAULT_MAP_SOURCE_KEYS
        }
    }

    /**
     * 加载上次的地图中心位置
     */
    private fun loadLastMapCenter(jsonString: String?): LatLng {
        // The no-argument LatLng() is used both when nothing is stored and when decoding fails.
        if (jsonString.isNullOrEmpty()) return LatLng()

        return try {
            json.decodeFromString(jsonString)
        } catch (_: Exception) {
            LatLng()
        }
    }

    /**
     * An absent, empty or undecodable string gives AppSettings.AI_WORDS. A stored "[]" decodes
     * successfully, so an empty list the user saved is kept.
     */
    private fun loadAIWords(jsonString: String?): List<String> {
        if (jsonString.isNullOrEmpty()) return AppSettings.AI_WORDS

        return try {
            json.decodeFromString<List<String>>(jsonString)
        } catch (_: Exception) {
            AppSettings.AI_WORDS
        }
    }

    /**
     * Stored as JSON through the same json instance, so loadLastMapCenter can decode it back.
     */
    suspend fun setLastMapCenter(latLng: LatLng) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.LAST_MAP_CENTER] = json.encodeToString(latLng)
        }
    }

    suspend fun setMapSource(mapSource: MapSource) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.MAP_SOURCE] = mapSource.name
        }
    }

    suspend fun setMapSourceKey(mapSource: MapSource, key: String) {
        getDataStore(context).edit { preferences ->
            val currentStringMap = loadMapSourceKeys(preferences[PreferencesKeys.MAP_SOURCE_KEYS]).toMutableMap()
            // Overwrites any existing key for this source; other sources keep their entries.
            currentStringMap[mapSource] = key
            // The whole merged map is written back, so the stored value always holds every entry,
            // not just the changed one.
            preferences[PreferencesKeys.MAP_SOURCE_KEYS] = json.encodeToString(currentStringMap)
        }
    }

    suspend fun setThemeMode(themeMode: ThemeMode) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.THEME_MODE] = themeMode.name
        }
    }

    suspend fun setIgnoreNearbyPoints(enabled: Boolean) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.IGNORE_NEARBY_POINTS_KEY] = enabled
        }
    }

    suspend fun setIsSaveMediaToLocal(enabled: Boolean) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.IS_SAVE_MEDIA_TO_LOCAL] = enabled
        }
    }

    suspend fun setSkipEmptyMonth(enabled: Boolean) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.SKIP_EMPTY_MONTH] = enabled
        }
    }

    /**
     * Despite the parameter name, this writes the first-open flag. The read path treats it as true
     * until something is written here.
     */
    suspend fun setIsFirstOpen(enabled: Boolean) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.IS_FIRST_OPEN] = enabled
        }
    }

    suspend fun setAIAPIKey(apiKey: String) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.AI_API_KEY] = apiKey
        }
    }

    /**
     * The list is written as a single JSON array, replacing the previous list entirely.
     */
    suspend fun setAIWords(aiWords: List<String>) {
        getDataStore(context).edit { preferences ->
            preferences[PreferencesKeys.AI_WORDS] = json.encodeToString(aiWords)
        }
    }
}

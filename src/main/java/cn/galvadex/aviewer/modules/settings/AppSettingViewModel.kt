/*
 * Backs the settings screen. It exposes the saved app settings as a StateFlow and hands each
 * setter to AppSettingsManager in a coroutine. It also runs backup and restore of
 * FilePathConfig.gpsFilePath through BackupUtil and RestoreUtil, publishing progress, busy flags
 * and messages, and posts a JSON device description through WebUtil. Backup and restore share one
 * progress flow and exclude each other: neither starts while either busy flag is set. A flag is
 * cleared only by the utility's completion callback or by a thrown exception. After a successful
 * restore, restoreCompleted stays true until resetRestoreCompleted is called.
 */
package cn.galvadex.aviewer.modules.settings

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.content.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.utils.backup.BackupUtil
import cn.galvadex.aviewer.utils.backup.RestoreUtil
import cn.galvadex.aviewer.utils.getAppVersionName
import cn.galvadex.aviewer.utils.network.WebUtil

import com.google.gson.Gson

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class AppSettingViewModel @Inject constructor(
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context,
    internal val appSettingsManager: AppSettingsManager
) : BaseViewModel(userRepository, savedStateHandle, context) {
    /**
     * Field-injected rather than passed to the constructor, so it is set only after construction
     * and must not be used from an initializer.
     */
    @Inject
    lateinit var webUtil: WebUtil

    // 备份和恢复相关的状态
    private val _progress = MutableStateFlow(0f)
    /**
     * Shared by backup and restore; each run resets it to 0 and then shows whatever value its
     * utility reports.
     */
    val progress: StateFlow<Float> = _progress

    private val _isBackingUp = MutableStateFlow(false)
    /**
     * Set true before the backup starts and cleared in onComplete or the catch block; while true,
     * backupData and restoreData both return without starting anything.
     */
    val isBackingUp: StateFlow<Boolean> = _isBackingUp

    private val _isRestoring = MutableStateFlow(false)
    /**
     * Counterpart of isBackingUp for restores, with the same guard role in both entry points.
     */
    val isRestoring: StateFlow<Boolean> = _isRestoring

    private val _backupMessage = MutableStateFlow("")
    val backupMessage: StateFlow<String> = _backupMessage

    private val _restoreCompleted = MutableStateFlow(false)
    /**
     * Stays true after a successful restore until resetRestoreCompleted clears it, so the UI can
     * react once and then acknowledge it.
     */
    val restoreCompleted: StateFlow<Boolean> = _restoreCompleted

    private val _restoreMessage = MutableStateFlow("")
    val restoreMessage: StateFlow<String> = _restoreMessage

    // 从DataStore获取应用设置
    val appSettings = appSettingsManager.appSettings
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = AppSettings()
        )

    // 获取备份/恢复工具实例
    private val backupManager by lazy { BackupUtil(context) }
    /**
     * Both utilities are built on first use with the injected application context, so a screen
     * that never backs up or restores creates neither.
     */
    private val restoreManager by lazy { RestoreUtil(context) }

    /**
     * 备份数据（通过BackupUtil进行）
     */
    fun backupData() {
        viewModelScope.launch {
            // Check and set both happen before the first suspension on viewModelScope's main
            // dispatcher, so two quick taps cannot both get past this point.
            if (_isBackingUp.value || _isRestoring.value) {
                return@launch  // 如果已经在备份或恢复中，则不执行新的操作
            }

            _isBackingUp.value = true
            _progress.value = 0f
            try {
                // The backup runs on the IO dispatcher; the callbacks write the StateFlows from
                // whatever thread the utility uses.
                withContext(Dispatchers.IO) {
                    backupManager.performBackup(
                        dataDir = FilePathConfig.gpsFilePath,
                        onProgress = { currentProgress, message ->
                            _progress.value = currentProgress
                            _backupMessage.value = message  // 更新备份Message
                        },
                        onComplete = { success, _, zipFileRelativePath, errorMessage ->
                            if (success) {
                                // Shows the relative path of the zip reported by the utility.
                                _backupMessage.value = "备份完成：$zipFileRelativePath"  // 更新备份Message
                            } else {
                                // A null error from the utility becomes a fixed unknown-error
                                // text.
                                _backupMessage.value = "备份失败：${errorMessage ?: "未知错误"}"
                            }
                            _isBackingUp.value = false
                        }
                    )
                }
            } catch (e: Exception) {
                // onComplete may never run when performBackup throws, so the busy flag is cleared
                // here as well.
                _backupMessage.value = "备份异常：${e.message}"
                _isBackingUp.value = false
            }
        }
    }

    /**
     * 恢复数据（通过RestoreUtil进行）
     */
    fun restoreData(uri: Uri) {
        viewModelScope.launch {
            if (_isBackingUp.value || _isRestoring.value) {
                return@launch  // 如果已经在备份或恢复中，則不执行新的操作
            }

            _isRestoring.value = true
            _progress.value = 0f
            try {
                withContext(Dispatchers.IO) {
                    restoreManager.performRestore(
                        backupFileUri = uri,
                        dataDir = FilePathConfig.gpsFilePath,
                        onProgress = { progressPercent, message ->
                            _progress.value = progressPercent
                            _restoreMessage.value = message  // 更新恢复Message
                        },
                        onComplete = { success, errorMessage ->
                            if (success) {
                                _restoreMessage.value = "恢复完成!"  // 更新恢复Message
                                // Set only on success; a failed restore leaves the previous value
                                // unchanged.
                                _restoreCompleted.value = true
                            } else {
                                _restoreMessage.value = "恢复失败：${errorMessage ?: "未知错误"}"
                            }
                            _isRestoring.value = false
                        }
                    )
                }
            } catch (e: Exception) {
                _restoreMessage.value = "恢复异常：${e.message}"
                // Clears the flag for the same reason as the backup catch block.
                _isRestoring.value = false
            }
        }
    }

    /**
     * 重置恢复完成标志
     */
    fun resetRestoreCompleted() {
        // Call after handling a completed restore, or the next observer sees the old true value.
        _restoreCompleted.value = false
    }

    /**
     * 设置地图源
     */
    fun setMapSource(mapSource: MapSource) {
        viewModelScope.launch {
            appSettingsManager.setMapSource(mapSource)
        }
    }

    /**
     * 更新地图源API Key
     */
    fun updateMapSourceKey(mapSource: MapSource, key: String) {
        viewModelScope.launch {
            // NonCancellable lets the key write finish even if viewModelScope is cancelled because
            // the screen closes at that moment.
            withContext(NonCancellable) {
                appSettingsManager.setMapSourceKey(mapSource, key)
            }
        }
    }

    /**
     * 设置主题模式
     */
    fun setThemeMode(themeMode: ThemeMode) {
        viewModelScope.launch {
            appSettingsManager.setThemeMode(themeMode)
        }
    }

    /**
     * Like the setters below, this launches in viewModelScope with no NonCancellable wrapper,
     * unlike the key and word writes.
     */
    fun setIgnoreNearbyPoints(enabled: Boolean) {
        viewModelScope.launch {
            appSettingsManager.setIgnoreNearbyPoints(enabled)
        }
    }

    fun setIsSaveMediaToLocal(enabled: Boolean) {
        viewModelScope.launch {
            appSettingsManager.setIsSaveMediaToLocal(enabled)
        }
    }

    fun setSkipEmptyMonth(enabled: Boolean) {
        viewModelScope.launch {
            appSettingsManager.setSkipEmptyMonth(enabled)
        }
    }

    fun setIsFirstOpen(value: Boolean) {
        viewModelScope.launch {
            appSettingsManager.setIsFirstOpen(value)
        }
    }


    fun setAIAPIKey(apiKey: String) {
        viewModelScope.launch {
            withContext(NonCancellable) {
                appSettingsManager.setAIAPIKey(apiKey)
            }
        }
    }

    fun addAIWord(word: String) {
        viewModelScope.launch {
            withContext(NonCancellable) {
                // Reads the current cached list, appends the word and writes back the whole list;
                // duplicates are kept, so adding "a" twice stores ["a", "a"].
                val currentWords = appSettings.value.aiWords.toMutableList()
                currentWords.add(word)
                appSettingsManager.setAIWords(currentWords)
            }
        }
    }

    fun removeAIWord(index: Int) {
        viewModelScope.launch {
            val currentWords = appSettings.value.aiWords.toMutableList()
            // An index outside the list is ignored: with 3 words, index 3 or -1 changes nothing
            // and writes nothing.
            if (index in 0 until currentWords.size) {
                currentWords.removeAt(index)
                appSettingsManager.setAIWords(currentWords)
            }
        }
    }

    /**
     * 发送设备信息
     */
    fun sendDeviceInfoIfNeeded() {
        // Runs on the IO dispatcher because it reads system settings and SharedPreferences and
        // makes the WebUtil call.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val deviceId = getDeviceUniqueId()

                val deviceInfo = mapOf(
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "device" to Build.DEVICE,
                    "os" to "Android",
                    "version" to Build.VERSION.RELEASE,
                    "sdk" to Build.VERSION.SDK_INT, // ✅ Int 类型
                    "deviceId" to deviceId,         // ✅ String 类型
                    "appVersion" to getAppVersionName(context)
                )

                // Gson turns the map into one JSON object; sdk is a number there and every other
                // field is a string.
                val json = Gson().toJson(deviceInfo)
                webUtil.recordDAU(json)

            } catch (e: Exception) {
                // Any failure is only logged, so the caller never sees an error and nothing is
                // retried.
                Log.d(SysConfig.TAG, "error:${e.message}")
            }
        }
    }



    /**
     * 获取设备唯一 ID（优先 ANDROID_ID，否则用本地 UUID）
     */
    private fun getDeviceUniqueId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // Uses ANDROID_ID unless it is null, blank or equal to the single excluded constant; in
        // those cases it falls back to the stored UUID.
        return if (!androidId.isNullOrBlank() && androidId != "9774d56d682e549c") {
            androidId
        } else {
            getOrCreateUuid()
        }
    }

    /**
     * 本地生成并持久化一个 UUID 作为 fallback deviceId
     */
    private fun getOrCreateUuid(): String {
        val prefs = context.getSharedPreferences("device_id_prefs", Context.MODE_PRIVATE)
        // The stored value survives restarts, so only the first fallback call generates a UUID and
        // later calls return that same one.
        var uuid = prefs.getString("device_uuid", null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            prefs.edit { putString("device_uuid", uuid) }
        }
        return uuid
    }

}

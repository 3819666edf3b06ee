/*
 * Checks a remote service for a newer app version, downloads the APK silently through
 * DownloadManager, saves the finished download's details in SharedPreferences, and installs it
 * once install permission is available. On construction it first restores a still-valid cached
 * download into pendingInstallVersion, then launches the remote check, then registers receivers
 * for download completion and package installation. While a download runs, isDownloading and
 * downloadId track it, and a once-per-second polling loop saves the APK path when DownloadManager
 * reports success. The preference keys are the shared record that the check, install and cleanup
 * paths read, and clearDownloadedVersion removes both the file and the keys. When permission is
 * missing, an install waits as a stored lambda until the UI calls installAfterPermissionGranted or
 * cancelPendingInstall.
 */
package cn.galvadex.aviewer.version

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.AppVersionInfo
import cn.galvadex.aviewer.utils.VersionUpdateManager
import cn.galvadex.aviewer.utils.network.WebUtil
import cn.galvadex.aviewer.utils.permission.PermissionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The injected application context is used for preferences, DownloadManager queries and receiver
 * registration.
 */
@HiltViewModel
class VersionUpdateViewModel @Inject constructor(
    private val webUtil: WebUtil,
    private val versionUpdateManager: VersionUpdateManager,
    private val permissionManager: PermissionManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    // SharedPreferences 缓存
    private val prefs: SharedPreferences by lazy {
        // Created on first access, which happens during init through checkPendingInstall.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The five download keys form one record: saveDownloadedVersion writes all of them together
     * and clearDownloadedVersion removes all of them together.
     */
    companion object {
        private const val PREFS_NAME = "version_update_prefs"
        private const val KEY_DOWNLOADED_VERSION_CODE = "downloaded_version_code"
        private const val KEY_DOWNLOADED_VERSION_NAME = "downloaded_version_name"
        private const val KEY_DOWNLOADED_UPDATE_DESC = "downloaded_update_desc"
        private const val KEY_IS_FORCE_UPDATE = "is_force_update"
        private const val KEY_DOWNLOADED_APK_PATH = "downloaded_apk_path"
    }

    // 已下载待安装的版本信息
    private val _pendingInstallVersion = MutableStateFlow<AppVersionInfo?>(null)
    /**
     * Non-null means a downloaded APK newer than the installed app is waiting. Only
     * checkPendingInstall sets it; dismissal, a missing file or a finished install reset it to
     * null.
     */
    val pendingInstallVersion: StateFlow<AppVersionInfo?> = _pendingInstallVersion

    // 当前下载任务ID
    private val _downloadId = MutableStateFlow(-1L)
    /**
     * Starts at -1, meaning nothing has been enqueued, and takes the DownloadManager id once
     * downloadApk returns; it is never reset afterwards.
     */
    val downloadId: StateFlow<Long> = _downloadId

    // 当前下载的版本信息
    private var _downloadingVersionInfo: AppVersionInfo? = null
    
    // 是否正在下载
    private val _isDownloading = MutableStateFlow(false)
    /**
     * Set to true before the download coroutine starts, so a second call arriving before the
     * enqueue finishes still sees it and returns early.
     */
    val isDownloading: StateFlow<Boolean> = _isDownloading

    // 是否正在等待安装权限
    private val _pendingDownloadForInstallPermission = MutableStateFlow(false)
    /**
     * The UI observes this to show a permission prompt while an install waits for the install
     * permission.
     */
    val pendingDownloadForInstallPermission: StateFlow<Boolean> = _pendingDownloadForInstallPermission

    // 待安装的操作
    private var pendingInstallIntent: (() -> Unit)? = null

    /**
     * Only set when an install finds the cached APK file missing; nothing here clears it.
     */
    private val _errorMsg = MutableStateFlow<String?>(null)
    val errorMsg: StateFlow<String?> = _errorMsg

    // 接收下载完成广播
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing extra both become -1, which the next check rejects.
            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
            // Comparing against the current id ignores completion broadcasts for other downloads.
            // The explicit -1 test matters because the id itself starts at -1.
            if (id == _downloadId.value && id != -1L) {
                onDownloadComplete(id)
            }
        }
    }

    // 接收安装完成广播
    private val packageAddedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_PACKAGE_ADDED) {
                // The data URI has the form package:name, so the scheme-specific part is the bare
                // package name.
                val packageName = intent.data?.schemeSpecificPart
                // Only this app's own package triggers cleanup, which happens when the downloaded
                // update installs over it.
                if (packageName == "cn.galvadex.aviewer") {
                    onAppInstalled()
                }
            }
        }
    }

    /**
     * checkPendingInstall runs first so that stale records, whose APK is gone, are cleared before
     * the network check compares cached version codes.
     */
    init {
        // 先检查是否有已下载待安装的版本
        checkPendingInstall()
        // 然后检查更新
        checkVersionUpdate()
        // 注册广播接收器
        registerReceivers()
    }

    /**
     * 检查是否有已下载待安装的版本
     */
    fun checkPendingInstall(): Boolean {
        // The -1 default means nothing is stored, and any code of zero or below is treated the
        // same way.
        val downloadedVersionCode = prefs.getInt(KEY_DOWNLOADED_VERSION_CODE, -1)
        // When needUpdate rejects the stored code, the method returns false without clearing the
        // record.
        if (downloadedVersionCode > 0 && versionUpdateManager.needUpdate(downloadedVersionCode)) {
            val apkPath = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)
            // A record whose path is null or whose file was deleted is wiped, together with the
            // file path, by clearDownloadedVersion.
            if (apkPath != null && File(apkPath).exists()) {
                // 已下载的安装包存在且版本大于当前版本
                _pendingInstallVersion.value = AppVersionInfo(
                    versionCode = downloadedVersionCode,
                    versionName = prefs.getString(KEY_DOWNLOADED_VERSION_NAME, "") ?: "",
                    updateDesc = prefs.getString(KEY_DOWNLOADED_UPDATE_DESC, "") ?: "",
                    apkUrl = "",
                    forceUpdate = prefs.getBoolean(KEY_IS_FORCE_UPDATE, false)
                )
                // apkUrl stays empty because installation reads the stored file path, not a URL.
                return true
            } else {
                // 文件不存在，清除缓存
                clearDownloadedVersion()
            }
        }
        return false
    }

    /**
     * 后台检查版本更新
     */
    fun checkVersionUpdate(key: String = "") {
        // Any exception from the network call is only logged, so a failed check leaves every state
        // flow unchanged.
        viewModelScope.launch {
            try {
                // A null result skips the whole let block, so nothing is downloaded.
                val versionInfo = webUtil.checkLatestVersion(key)
                versionInfo?.let { info ->
                    // 检查是否需要更新
                    if (versionUpdateManager.needUpdate(info.versionCode)) {
                        // 如果有正在下载任务，不要重复下载
                        if (_isDownloading.value) {
                            // return@let leaves only the let block, which ends this coroutine's
                            // work.
                            return@let
                        }
                        // 如果之前已经下载过相同版本，不要重复下载
                        val cachedVersionCode = prefs.getInt(KEY_DOWNLOADED_VERSION_CODE, -1)
                        // If the server's code equals the cached code and the file still exists,
                        // the download is skipped. For example, cached 15, server 15 and the file
                        // present means no download; if the file is gone, it downloads again.
                        if (cachedVersionCode == info.versionCode) {
                            val cachedApkPath = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)
                            if (cachedApkPath != null && File(cachedApkPath).exists()) {
                                // 已经缓存了这个版本，等待用户安装
                                return@let
                            }
                        }
                        // 自动下载安装包
                        silentDownloadApk(info)
                    }
                }
            } catch (e: Exception) {
                Log.e(SysConfig.TAG, "版本检查失败：${e.message}", e)
            }
        }
    }

    /**
     * 静默下载安装包
     */
    private fun silentDownloadApk(versionInfo: AppVersionInfo) {
        // 如果有正在下载任务，不要重复下载
        if (_isDownloading.value) {
            // This check is the real gate, because callers other than checkVersionUpdate would
            // otherwise bypass the guard there.
            return
        }
        // Both fields are set before launching, so the guard holds even while the enqueue call is
        // still suspended.
        _downloadingVersionInfo = versionInfo
        _isDownloading.value = true
        viewModelScope.launch {
            try {
                // The poll runs in the same coroutine, so this launch lasts until the download
                // reaches a final state.
                val dId = versionUpdateManager.downloadApk(versionInfo)
                _downloadId.value = dId
                // 轮询下载进度
                pollDownloadProgress(dId, versionInfo)
            } catch (e: Exception) {
                // The flags are reset so that a later check can start a new download; downloadId
                // keeps its previous value.
                Log.e(SysConfig.TAG, "静默下载失败：${e.message}", e)
                _isDownloading.value = false
                _downloadingVersionInfo = null
            }
        }
    }

    /**
     * 清空设备上下载目录下的旧版APP安装包
     */
    private fun clearDownloadDirectory() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, and in that
            // case the internal filesDir is scanned instead.
            val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: context.filesDir
            Log.d(SysConfig.TAG, "清理旧APK文件: $downloadDir")
            // listFiles returns null if the directory cannot be read, which skips the loop.
            downloadDir.listFiles()?.forEach { file ->
                if (file.name.endsWith(".apk", ignoreCase = true)) {
                    val deleted = file.delete()
                    Log.d(SysConfig.TAG, "清理旧APK文件: ${file.name}, 结果: $deleted")
                }
            }
            // 清理外部存储目录
            val externalApkPath = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)
            if (externalApkPath != null) {
                val externalApkFile = File(externalApkPath)
                // A cached APK outside the scanned directory is deleted separately, because the
                // loop above never reached it. The preference keys stay as they are.
                if (externalApkFile.exists() && externalApkFile.parentFile?.absolutePath != downloadDir.absolutePath) {
                    val deleted = externalApkFile.delete()
                    Log.d(SysConfig.TAG, "清理外部旧APK文件: ${externalApkFile.name}, 结果: $deleted")
                }
            }
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "清空下载目录失败", e)
        }
    }

    /**
     * 轮询下载进度
     */
    private suspend fun pollDownloadProgress(downloadId: Long, versionInfo: AppVersionInfo) {
        // Each pass queries the same single-id filter, so the cursor holds at most one row.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        
        // The loop ends on STATUS_SUCCESSFUL, STATUS_FAILED or a missing row, so pending, running and paused
        // downloads keep polling once a second. It runs in viewModelScope, so clearing the view
        // model cancels it at the next delay.
        while (true) {
            // Only the seconds field of the current time is logged, as a heartbeat.
            Log.d(SysConfig.TAG, "下载轮询:${LocalDateTime.now().second}")
            val cursor = downloadManager.query(query)
            
            // An empty cursor means DownloadManager no longer has the row, which the else branch
            // handles.
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                
                // 下载成功 - 状态码8
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    val apkPath = localUri?.let { Uri.parse(it).path }
                    // The cursor is closed here because the break skips the close at the end of
                    // the loop.
                    cursor.close()
                    // A null URI saves nothing, but the download flags are still reset below.
                    apkPath?.let { path ->
                        saveDownloadedVersion(versionInfo, path)
                    }
                    _isDownloading.value = false
                    _downloadingVersionInfo = null
                    break
                }
                
                // 下载失败 - 状态码16
                if (status == DownloadManager.STATUS_FAILED) {
                    // The reason code is only logged, and no preferences are written for a failed
                    // download.
                    val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                    Log.e(SysConfig.TAG, "下载失败，原因码：$reason")
                    _isDownloading.value = false
                    _downloadingVersionInfo = null
                    cursor.close()
                    break
                }
            } else {
                // 下载记录已不存在（被取消或移除）
                cursor.close()
                _isDownloading.value = false
                _downloadingVersionInfo = null
                break
            }
            // Pending, running and paused statuses reach this close and then wait before the next
            // query.
            cursor.close()
            
            // 每秒轮询一次
            delay(1000)
        }
    }

    /**
     * 保存已下载的版本信息
     */
    private fun saveDownloadedVersion(versionInfo: AppVersionInfo, apkPath: String) {
        // apply writes asynchronously and overwrites any previous record. The earlier APK file is
        // not deleted here.
        val editor = prefs.edit()
        editor.putInt(KEY_DOWNLOADED_VERSION_CODE, versionInfo.versionCode)
        editor.putString(KEY_DOWNLOADED_VERSION_NAME, versionInfo.versionName)
        editor.putString(KEY_DOWNLOADED_UPDATE_DESC, versionInfo.updateDesc)
        editor.putBoolean(KEY_IS_FORCE_UPDATE, versionInfo.forceUpdate)
        editor.putString(KEY_DOWNLOADED_APK_PATH, apkPath)
        editor.apply()
        Log.d(SysConfig.TAG, "版本${versionInfo.versionName}已下载保存，路径：$apkPath")
    }

    /**
     * 清除已下载版本信息
     */
    private fun clearDownloadedVersion() {
        // 删除缓存的APK文件
        val apkPath = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)
        // The delete result is not checked; the try block only guards against exceptions thrown by
        // File.
        if (apkPath != null) {
            try {
                val apkFile = File(apkPath)
                apkFile.delete()
            } catch (e: Exception) {
                Log.e(SysConfig.TAG, "删除旧APK失败", e)
            }
        }
        // 清空SharedPreferences
        val editor = prefs.edit()
        editor.remove(KEY_DOWNLOADED_VERSION_CODE)
        editor.remove(KEY_DOWNLOADED_VERSION_NAME)
        editor.remove(KEY_DOWNLOADED_UPDATE_DESC)
        editor.remove(KEY_IS_FORCE_UPDATE)
        editor.remove(KEY_DOWNLOADED_APK_PATH)
        editor.apply()
    }

    /**
     * 请求安装更新（检查权限）
     */
    fun requestInstall(context: Context, versionInfo: AppVersionInfo) {
        // 如果有安装权限，直接安装
        if (permissionManager.hasInstallPermission()) {
            // With permission already granted, the install starts at once and no flag is raised.
            installDownloadedApk()
        } else {
            // 没有权限，记录待安装操作并等待授权
            pendingInstallIntent = {
                installDownloadedApk()
            }
            // The UI reacts to this flag. A repeated call while waiting replaces the stored lambda
            // instead of queuing a second one.
            _pendingDownloadForInstallPermission.value = true
        }
    }

    /**
     * 权限授予后，继续安装
     */
    fun installAfterPermissionGranted() {
        // The flag is lowered before invoking, so the prompt closes even if the install step
        // reports an error.
        _pendingDownloadForInstallPermission.value = false
        pendingInstallIntent?.invoke()
        // Nulling the lambda after the call makes a repeated grant do nothing.
        pendingInstallIntent = null
    }

    /**
     * 取消安装
     */
    fun cancelPendingInstall() {
        _pendingDownloadForInstallPermission.value = false
        // Only the waiting install is dropped; the cached APK and its record remain.
        pendingInstallIntent = null
    }

    /**
     * 关闭安装提示弹窗
     */
    fun dismissInstallPrompt() {
        // This only hides the prompt. The record and the file stay, so the next
        // checkPendingInstall shows it again.
        _pendingInstallVersion.value = null
    }

    /**
     * 安装已下载的APK
     */
    private fun installDownloadedApk() {
        // With no stored path, nothing happens and no error message is set.
        val apkPath = prefs.getString(KEY_DOWNLOADED_APK_PATH, null)
        if (apkPath != null) {
            val apkFile = File(apkPath)
            if (apkFile.exists()) {
                versionUpdateManager.installApk(apkFile)
            } else {
                // A missing file sets the error, wipes the record and hides the prompt in one
                // step.
                _errorMsg.value = "安装包文件不存在"
                clearDownloadedVersion()
                _pendingInstallVersion.value = null
            }
        }
    }

    /**
     * 安装完成后清除缓存
     */
    fun onAppInstalled() {
        // Called from packageAddedReceiver when the app's own package is reinstalled.
        clearDownloadedVersion()
        _pendingInstallVersion.value = null
    }

    /**
     * 注册广播接收器
     */
    private fun registerReceivers() {
        // 监听下载完成 - 需要指定导出标志
        val downloadFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // ContextCompat applies the not-exported flag on platform versions that require an export
        // choice for runtime receivers.
        ContextCompat.registerReceiver(
            context,
            downloadCompleteReceiver,
            downloadFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        
        // 监听安装完成
        val installFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        // ACTION_PACKAGE_ADDED intents carry a package: data URI, so the filter only matches them
        // once this scheme is added.
        installFilter.addDataScheme("package")
        context.registerReceiver(packageAddedReceiver, installFilter)
    }

    /**
     * 下载完成回调
     */
    fun onDownloadComplete(downloadId: Long) {
        // 版本信息的保存在 pollDownloadProgress 中完成
    }

    /**
     * Both receivers from init are unregistered here. An IllegalArgumentException from an
     * unregistered receiver is swallowed, and viewModelScope cancels any running poll.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            context.unregisterReceiver(downloadCompleteReceiver)
            context.unregisterReceiver(packageAddedReceiver)
        } catch (e: IllegalArgumentException) {
            // 接收器未注册或已被注销时的异常，忽略
        }
    }

}

/*
 * Checks whether a newer version exists, downloads its APK with the system DownloadManager and
 * hands the result to the package installer. needUpdate compares a remote version code with the
 * installed one. downloadApk returns a download id, and installApk(Long) takes that id. The caller
 * must wait until the download has finished, because installApk(Long) acts only when the status is
 * successful. Both installApk overloads open the installer through a FileProvider URI.
 */
package cn.galvadex.aviewer.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.data.AppVersionInfo
import cn.galvadex.aviewer.utils.file.FileProviderUtil
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class VersionUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Created on first use and shared by both the download and the id-based install, since the
     * class is a singleton.
     */
    private val downloadManager by lazy { context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }

    fun needUpdate(latestVersionCode: Int): Boolean {
        val localVersionCode = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
        // Installed code is a Long, so the Int is widened: latest 12 against local 11 gives true,
        // equal codes give false.
        return latestVersionCode > localVersionCode
    }

    suspend fun downloadApk(versionInfo: AppVersionInfo): Long {
        return withContext(Dispatchers.IO) {
            val apkName = "AViewer_${versionInfo.versionName}.apk"
            val filePath: File = FilePathConfig.apkDownloadFilePath
            // Clear previously downloaded packages before starting a new download
            filePath.deleteRecursively()
            // deleteRecursively also removes the directory itself, so it has to be created again
            // here.
            if (!filePath.exists()) {
                filePath.mkdirs()
            }
            val file = File(filePath, apkName)
            // versionName goes into the file name, so a value such as "../x" would resolve outside
            // the directory and throw IllegalArgumentException.
            require(file.canonicalFile.parentFile == filePath.canonicalFile) {
                "Invalid apk file name: $apkName"
            }
            // The download runs on Wi-Fi only, with no visible notification.
            val request = DownloadManager.Request(Uri.parse(versionInfo.apkUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationUri(Uri.fromFile(file))
                .setMimeType("application/vnd.android.package-archive")
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
            downloadManager.enqueue(request)
        }
    }


    fun installApk(downloadId: Long) {
        val pathSegmentQuery = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(pathSegmentQuery)
        try {
            // An unknown id or an unfinished or failed download leaves the method without doing
            // anything.
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                    val apkUri = Uri.parse(uriString!!)
                    val path = apkUri.path ?: ""
                    val file = File(path)
                    // The path of the finished file is turned into a content URI so the installer
                    // can read it under the read grant.
                    val installApkUri = FileProviderUtil.getFileUri(context, file)
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.setDataAndType(installApkUri, "application/vnd.android.package-archive")
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // NEW_TASK is needed because the context is the application context, not an
                    // activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(installIntent)
                }
            }
        } finally {
            cursor.close()
        }
    }


    /**
     * Installs an existing file directly, without looking up a download.
     */
    fun installApk(apkFile: File) {
        val apkUri = FileProviderUtil.getFileUri(context, apkFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

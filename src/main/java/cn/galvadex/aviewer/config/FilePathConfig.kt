/*
 * Holds app storage directories as process-wide properties that stay unset until init runs with a
 * Context, so reading any of them earlier throws UninitializedPropertyAccessException. init also
 * creates the gps and poster subfolders under internal files storage when they are absent.
 */
package cn.galvadex.aviewer.config

import android.content.Context

import java.io.File

object FilePathConfig {
    lateinit var appFilePath: File
        private set
    lateinit var appCachFilePath: File
        private set
    lateinit var gpsFilePath: File
        private set
    lateinit var posterFilePath: File
        private set
    lateinit var posterTemplateFilePath: File
        private set
    lateinit var apkDownloadFilePath: File
        private set

    fun init(context: Context) {
        appFilePath = context.filesDir
        appCachFilePath = context.cacheDir
        gpsFilePath = File(context.filesDir, "gps_files").apply { if(!exists()) mkdirs() }
        // mkdirs also creates the shared poster parent, so posters and templates sit side by side
        // under it.
        posterFilePath = File(context.filesDir, "poster/posters").apply { if(!exists()) mkdirs() }
        posterTemplateFilePath = File(context.filesDir, "poster/templates").apply { if(!exists()) mkdirs() }
        apkDownloadFilePath = context.getExternalFilesDir("/download/apk")!!.apply { if(!exists()) mkdirs() }
    }
}

/*
 * Hilt singleton that hands the application Context to FilePathConfig; call init before reading
 * any FilePathConfig property.
 */
package cn.galvadex.aviewer.config

import android.content.Context
import android.os.Environment

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilePathConfigManager @Inject constructor(@ApplicationContext private val context: Context) {
    fun init() {
        FilePathConfig.init(context)
    }

    /**
     * A null type yields the root app-specific external directory.
     */
    fun getExternalFilesDir(type: String? = null): File? {
        return context.getExternalFilesDir(type)
    }

    fun isExternalStorageAvailable(): Boolean {
        // Read-only media reports MEDIA_MOUNTED_READ_ONLY, so this returns false then.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }
}

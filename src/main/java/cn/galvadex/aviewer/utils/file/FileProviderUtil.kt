/*
 * Turns a File into a content URI through FileProvider, using the package name plus
 * ".fileprovider" as the authority, which has to match the app's declared provider.
 */
package cn.galvadex.aviewer.utils.file

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * 通过本应用的 FileProvider 为文件生成 content URI
 */
object FileProviderUtil {
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

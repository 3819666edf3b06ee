/*
 * Reads image dimensions and decodes bitmaps from URIs, returning Pair(0, 0) or null instead of
 * throwing.
 */
package cn.galvadex.aviewer.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

/**
 * 图像工具类，统一管理图像相关的工具函数
 */
object ImageUtils {
    
    /**
     * 获取URI中图片的尺寸
     * @param context Android上下文
     * @param uri 图片URI
     * @return 宽度和高度对
     */
    fun getImageSize(context: Context, uri: Uri): Pair<Int, Int> {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                // Bounds-only decoding fills outWidth/outHeight without allocating pixels, though
                // the whole stream is still read into memory first.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                val bytes = inputStream.readBytes()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                inputStream.close()
                // 返回原始尺寸
                if (options.outWidth > 0 && options.outHeight > 0) {
                    Pair(options.outWidth, options.outHeight)
                } else {
                    // Data that cannot be decoded leaves the bounds unset, so this reports (0, 0).
                    Pair(0, 0)
                }
            } else {
                Pair(0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(0, 0)
        }
    }

    fun loadBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            when {
                uri.toString().startsWith("content://") -> {
                    // use closes the stream even if decoding throws.
                    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
                uri.toString().startsWith("/data") -> {
                    val file = File(uri.toString())

                    if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
                }

                else -> { null }
            }
        } catch (e: Exception) {
            // Errors become null silently, whereas getImageSize prints the stack trace.
            null
        }
    }
}

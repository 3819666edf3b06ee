/*
 * FileInfoManager turns a Uri into a FileInfo (name, MIME type, file type, timestamp, size, video
 * flag) and into a filesystem path, and caches the FileInfo results in a map shared across
 * threads. getFileInfo checks the cache first and then calls getFileInfoFromUri. That method
 * queries the content resolver and, when the query gives no row or no cursor, reads the file at
 * the path from getRealPathFromUri. Timestamps fall back in steps: the taken date, then video
 * metadata or EXIF data, then the date in the file name or the last-modified time, and finally the
 * current time. getRealPathFromUri picks a handler by Uri kind, and copyToCache is the last
 * resort, so a returned path may point to a private copy of the file.
 */
package cn.galvadex.aviewer.utils.file

import android.content.Context
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import cn.galvadex.aviewer.utils.getImageExifData
import cn.galvadex.aviewer.utils.getVideoMetadataTimestamp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object FileInfoManager {
    /**
     * Keys are Uri.toString(), so two Uris for one file whose strings differ get separate entries.
     * Entries stay until removed or cleared, and nothing limits how many there are.
     */
    private val fileInfoCache = ConcurrentHashMap<String, FileInfo>()

    /**
     * 添加文件信息到缓存
     */
    fun putFileInfo(uriString: String, info: FileInfo) {
        // Replaces any entry for this key, and getFileInfo returns it without a query unless
        // forceRefresh is set.
        fileInfoCache[uriString] = info
    }

    /**
     * 获取文件信息
     * @param context 上下文
     * @param uri 文件的URI
     * @param forceRefresh 是否强制刷新缓存
     * @return FileInfo 对象
     */
    fun getFileInfo(
        context: Context,
        uri: Uri,
        forceRefresh: Boolean = false
    ): FileInfo {
        val key = uri.toString()
        if (!forceRefresh) {
            // With forceRefresh the cached entry is skipped but not removed. A successful lookup
            // below replaces it, and a failed one leaves it in place.
            fileInfoCache[key]?.let { cached ->
                return cached
            }
        }
        return try {
            getFileInfoFromUri(context, uri).apply {
                fileInfoCache[key] = this // 缓存结果
            }
        } catch (e: Exception) {
            Log.e("FileInfoManager", "获取文件信息失败: $uri", e)
            // The default info is not stored, so the next call queries again.
            createDefaultFileInfo(uri)
        }
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        fileInfoCache.clear()
    }

    /**
     * 移除特定缓存
     */
    fun removeFromCache(uri: Uri) {
        fileInfoCache.remove(uri.toString())
    }

    /**
     * 从URI获取真实文件路径
     */
    @Throws(IOException::class)
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        return try {
            // Document Uris also have the content scheme, so the document check has to come first.
            // Otherwise they would go to handleContentUri.
            when {
                // 处理document类型的URI
                DocumentsContract.isDocumentUri(context, uri) ->
                    handleDocumentUri(context, uri)

                // 处理content类型的URI
                uri.scheme == "content" ->
                    handleContentUri(context, uri)

                // 处理file类型的URI
                uri.scheme == "file" -> uri.path
                else -> {
                    // Schemes other than content and file are copied into the app cache, and the
                    // copy's path is returned.
                    copyToCache(context, uri) // 处理其他情况
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only exceptions reach this copy. A handler that returns null makes the whole call
            // return null. An IOException from copyToCache here leaves the method.
            copyToCache(context, uri) // 兜底方案
        }
    }

    private fun handleDocumentUri(context: Context, uri: Uri): String? {
        val docId = DocumentsContract.getDocumentId(uri)
        return when {
            // A numeric document id is looked up under public_downloads. A non-numeric id with the
            // raw: prefix is already a path, so "raw:/sdcard/a.pdf" gives "/sdcard/a.pdf". Any
            // other non-numeric id gives null.
            uri.authority == "com.android.providers.downloads.documents" -> {
                try {
                    val id = docId.toLong()
                    val conttentUri =
                        ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            id
                        )
                    getDataColumn(context, conttentUri, null, null)
                } catch (e: NumberFormatException) {
                    if (docId.startsWith("raw:")) {
                        docId.substring(4) // 处理 raw: 前缀
                    } else {
                        null
                    }
                }

            }

            uri.authority == "com.android.providers.media.documents" -> {
                // A docId such as "image:42" gives type "image" and id 42. With no colon, the
                // destructuring throws, and getRealPathFromUri falls back to copyToCache. Types
                // other than image and video give null.
                val (type, idPart) = docId.split(":")
                val id = idPart.toLong()
                val mediaUri = when (type.lowercase()) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }
                mediaUri?.let {
                    getDataColumn(context, it, "_id = ?", arrayOf(id.toString()))
                }
            }

            uri.authority == "com.android.externalstorage.documents" -> {
                // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
                // Any other volume id maps under /storage/<id>/. Only the text between the first
                // and second colon is used as the path.
                val (storageType, path) = docId.split(":")
                if (storageType == "primary") {
                    "${Environment.getExternalStorageDirectory()}/$path"
                } else {
                    "/storage/$storageType/$path" // 适配SD卡等非主存储
                }
            }

            else -> null
        }
    }

    private fun handleContentUri(context: Context, uri: Uri): String? {
        // 方案1：直接查询 _data 字段
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            // First try: the _data column of the given Uri itself. A missing row or a null value
            // moves on to the second try.
            if (cursor?.moveToFirst() == true) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                cursor.getString(columnIndex)?.let { return it }
            }

            // 方案2：如果上述失败，尝试解析ID后查询
            if (uri.authority != MediaStore.AUTHORITY) return null
            // The second try needs a numeric last segment. For example, ".../media/42" gives id
            // 42, looked up by _id.
            val id = uri.lastPathSegment?.toLongOrNull() ?: return null
            return getDataColumn(
                context,
                if (uri.toString().contains("video")) {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                },
                "_id = ?",
                arrayOf(id.toString())
            )
        } catch (e: Exception) {
            // Errors are swallowed and the method returns null. The finally block closes the first
            // cursor even when the second lookup has returned.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    @Throws(IOException::class)
    private fun copyToCache(context: Context, uri: Uri): String {
        // The name comes from the Uri, so repeated calls for one Uri overwrite the same file.
        // Nothing here deletes it.
        val fileName = "${UUID.nameUUIDFromBytes(uri.toString().toByteArray())}_media"
        // nameUUIDFromBytes is deterministic, so one Uri always maps to one file name. The
        // external cache is preferred, and the internal cache is used when externalCacheDir is
        // null.
        val cacheFile = File(context.externalCacheDir ?: context.cacheDir, fileName)

        // When openInputStream returns null, nothing is copied, but the path is still returned
        // whether or not that file exists.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(cacheFile).use { output ->
                input.copyTo(output)
            }
        }
        return cacheFile.absolutePath
    }

    private fun getDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        var cursor: Cursor? = null
        // Returns the _data value of the first row, or null for no row. Query or column errors are
        // logged and also give null, so callers never see an exception from here.
        return try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor?.moveToFirst() == true) {
                cursor.getString(cursor.getColumnIndexOrThrow(column))
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("MediaUtils", "获取数据列失败", e)
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * 从URI获取文件信息
     */
    fun getFileInfoFromUri(context: Context, uri: Uri): FileInfo {
        val contentResolver = context.contentResolver
        // Each branch below fills this map. Keys it leaves unset get defaults when the FileInfo is
        // built at the end.
        var fileInfo: MutableMap<String, Any?> = mutableMapOf()
        try {
            // 1. 获取基本文件信息
            val projection = arrayOf(
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Files.FileColumns.SIZE,
            )
            val cursor = contentResolver.query(uri, projection, null, null, null)
            // A null cursor means the provider could not be queried, so the file on disk is read
            // instead. If the path came from copyToCache, the name is the cache file's name.
            if (cursor == null) {
                val realPathFromUri = getRealPathFromUri(context, uri)
                if (realPathFromUri != null) {
                    val file = File(realPathFromUri)
                    fileInfo["fileName"] = file.name
                    fileInfo["fileSize"] = file.length()
                    fileInfo["timestamp"] = file.lastModified()
                    fileInfo["isVideo"] =
                        FileTypeDetector.isVideoFile(file.name) // 增强的视频检测
                    if (fileInfo["isVideo"] == true) {
                        // For videos, the last-modified time is replaced by the metadata timestamp
                        // when one exists.
                        fileInfo["timestamp"] = getVideoMetadataTimestamp(realPathFromUri)
                            ?: file.lastModified()
                    }
                }
            } else {
                cursor.use {
                    if (it.moveToFirst()) {
                        // 2. 获取拍摄时间
                        val takenColumn = it.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                        val nameColumn =
                            it.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                        val mimeColumn = it.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
                        val sizeColumn = it.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
                        var dateTaken = if (takenColumn != -1) it.getLong(takenColumn) else 0L
                        val fileName = if (nameColumn != -1) it.getString(nameColumn) else "unknown"
                        val mimeType = if (mimeColumn != -1) it.getString(mimeColumn) else "unknown"
                        val fileSize = if (sizeColumn != -1) it.getLong(sizeColumn) else 0L
                        // getString may return null. A null name or type is stored as null and
                        // later becomes "unknown".
                        val isVideo = mimeType?.startsWith("video/") == true ||
                                (fileName != null && FileTypeDetector.isVideoFile(fileName)) // 增强的视频检测

                        // 存储结果
                        fileInfo["dateTaken"] = dateTaken
                        fileInfo["fileName"] = fileName
                        fileInfo["mimeType"] = mimeType
                        fileInfo["fileSize"] = fileSize
                        fileInfo["isVideo"] = isVideo

                        // 3. 检查拍摄时间有效性
                        if (dateTaken == 0L) {
                            // A DATE_TAKEN of 0 (absent) starts the fallback chain, so the
                            // timestamp can differ from the dateTaken stored in the map.
                            dateTaken =
                                getMediaTimestamp(context, uri, isVideo, fileName ?: "unknown")
                        }
                        fileInfo["timestamp"] = dateTaken
                    } else {
                        // 查询无结果时从真实路径读取
                        val realPathFromUri = getRealPathFromUri(context, uri)
                        if (realPathFromUri != null) {
                            val file = File(realPathFromUri)
                            fileInfo["fileName"] = file.name
                            fileInfo["fileSize"] = file.length()
                            fileInfo["timestamp"] = file.lastModified()
                            fileInfo["isVideo"] =
                                FileTypeDetector.isVideoFile(file.name) // 增强的视频检测
                            if (fileInfo["isVideo"] == true) {
                                fileInfo["timestamp"] = getVideoMetadataTimestamp(realPathFromUri)
                                    ?: file.lastModified()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("MediaSelection", "获取文件信息失败", e)
            // Each of the five keys read below is overwritten, so values from a partly finished
            // branch never mix with the defaults.
            fileInfo["fileName"] = "unknown"
            fileInfo["mimeType"] = "unknown"
            fileInfo["timestamp"] = System.currentTimeMillis()
            fileInfo["isVideo"] = false
            fileInfo["fileSize"] = 0L
        }
        // The path-based branches never set mimeType, so their fileType comes from the video
        // detection alone. A missing or non-Long timestamp becomes the current time.
        return FileInfo(
            fileName = fileInfo["fileName"]?.toString() ?: "unknown",
            mimeType = fileInfo["mimeType"]?.toString() ?: "unknown",
            fileType = if (fileInfo["mimeType"] == null && fileInfo["isVideo"] == true) {
                FileType.Videos
            } else {
                // A non-null MIME type decides alone. For example, "application/octet-stream" with
                // a video file name gives Unknow here, even though isVideo is true.
                getFileType(fileInfo["mimeType"]?.toString())
            },
            timestamp = (fileInfo["timestamp"] as? Long) ?: System.currentTimeMillis(),
            isVideo = fileInfo["isVideo"] == true,
            fileSize = (fileInfo["fileSize"] as? Long) ?: 0L
        )
    }

    /**
     * The zip check comes first and matches any type ending in "zip", so "application/gzip" also
     * becomes Zip.
     */
    private fun getFileType(mimeType: String?): FileType = when {
        mimeType == null -> FileType.Unknow
        mimeType.endsWith("zip") -> FileType.Zip
        mimeType.startsWith("image/") -> FileType.Images
        mimeType.startsWith("video/") -> FileType.Videos
        else -> FileType.Unknow
    }

    private fun getMediaTimestamp(
        context: Context,
        uri: Uri,
        isVideo: Boolean,
        fileName: String
    ): Long {
        // 4. 尝试获取媒体元数据时间戳
        return if (isVideo) {
            // A video goes through metadata, then the file-name date, then the current time. An
            // image goes through EXIF, then last-modified, then the current time.
            getVideoTimestamp(context, uri, fileName)
        } else {
            getImageTimestamp(context, uri)
        }
    }

    private fun getVideoTimestamp(context: Context, uri: Uri, fileName: String): Long {
        return try {
            val realPath = getRealPathFromUri(context, uri)
            // The real path may be a cache copy. A null path or null metadata both count as 0 and
            // move on to the file name.
            val metadataTimestamp = realPath?.let { getVideoMetadataTimestamp(it) } ?: 0L
            // 2. 尝试从文件名解析时间
            val nameTimestamp = if (metadataTimestamp == 0L) {
                parseTimestampFromFileName(fileName)
            } else {
                metadataTimestamp
            }
            // 3. 使用当前时间作为最终回退
            if (nameTimestamp == 0L) {
                System.currentTimeMillis()
            } else {
                nameTimestamp
            }
        } catch (e: Exception) {
            Log.e("MediaUtils", "获取视频时间戳失败", e)
            System.currentTimeMillis()
        }
    }

    private fun parseTimestampFromFileName(fileName: String): Long {
        return try {
            // 常见文件名中的时间格式
            val patterns = listOf(
                "yyyyMMdd_HHmmss",
                "yyyy-MM-dd HH.mm.ss",
                "yyyyMMdd",
                "MM-dd-yyyy"
            )
            // Only digits are kept. After separators are removed, the patterns need 14, 14, 8 and
            // 8 digits, and the second pattern is the same as the first. Parsing is strict and
            // uses the default time zone, so a month field of 13 fails and the next pattern is
            // tried.
            val cleanedName = fileName.replace("[^0-9]".toRegex(), "")
            for (pattern in patterns) {
                // Both the check and take() use the pattern's length without separators. A
                // name with exactly eight digits skips the first two patterns, which need
                // fourteen, and is read as yyyyMMdd at local midnight.
                val digitPattern = pattern.replace("[^A-Za-z]".toRegex(), "")
                if (cleanedName.length >= digitPattern.length) {
                    try {
                        // The first pattern that parses ends the loop. A parse error, including an
                        // out-of-range field, moves on to the next pattern, and a null parse
                        // result gives 0.
                        return SimpleDateFormat(digitPattern, Locale.getDefault())
                            .apply { isLenient = false }
                            .parse(cleanedName.take(digitPattern.length))?.time ?: 0L
                    } catch (e: Exception) {
                        // 继续尝试其他格式
                    }
                }
            }
            // No pattern fitted or parsed. The caller then uses the current time.
            0L
        } catch (e: Exception) {
            0L
        }
    }

    private fun getImageTimestamp(context: Context, uri: Uri): Long {
        return try {
            // A null path skips both checks and gives the current time. The return statements
            // inside let return from getImageTimestamp itself.
            getRealPathFromUri(context, uri)?.let { realPath ->
                // 从EXIF数据获取拍摄时间
                val timestamp = getImageExifData(realPath)["timestamp"] as? Long
                // Only a positive Long under "timestamp" counts. A missing or non-Long entry falls
                // through to the file's last-modified time.
                if (timestamp != null && timestamp > 0) {
                    return timestamp
                }
                val file = File(realPath)
                if (file.exists()) {
                    return file.lastModified()
                }
            }

            System.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("MediaUtils", "获取图片时间戳失败", e)
            System.currentTimeMillis()
        }
    }

    /**
     * 创建默认文件信息
     */
    private fun createDefaultFileInfo(uri: Uri): FileInfo {
        // A content Uri ending in ".../media/42" gets the file name "42". The generic binary MIME
        // type still maps to FileType.Unknow, set directly here.
        return FileInfo(
            fileName = uri.lastPathSegment ?: "未知文件",
            mimeType = "application/octet-stream",
            fileType = FileType.Unknow,
            timestamp = System.currentTimeMillis(),
            isVideo = false,
            fileSize = 0L
        )
    }
}

/*
 * Copies media files from content URIs, file URIs or filesystem paths into app directories, naming
 * each copy as a prefix plus an extension taken from the MIME type or the source name.
 * copyFileToDir picks a copy helper by the form of the source, and copyPosterAssets builds on it
 * for poster elements. The only shared state is the read-only MIME-to-extension map. The public
 * copy and save methods catch exceptions, print the stack trace and return null or false instead
 * of throwing.
 */
package cn.galvadex.aviewer.utils.file

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 文件操作工具类
 * 统一处理文件复制、存储、路径等操作
 */
object FileOperationsUtils {

    // 文件扩展名映射
    private val mimeTypeToExtension = mapOf(
        "image/jpeg" to "jpg",
        "image/jpg" to "jpg",
        "image/png" to "png",
        "image/gif" to "gif",
        "image/bmp" to "bmp",
        "image/webp" to "webp",
        "image/heic" to "heic",
        "image/heif" to "heif",
        "video/mp4" to "mp4",
        "video/avi" to "avi",
        "video/mov" to "mov",
        "video/mkv" to "mkv",
        "video/wmv" to "wmv",
        "video/flv" to "flv",
        "video/3gp" to "3gp",
        "video/webm" to "webm"
    )
    
    /**
     * 复制文件到指定目录（统一文件复制逻辑）
     */
    fun copyFileToDir(
        source: String,
        targetDir: File,
        prefix: String = UUID.randomUUID().toString(),
        context: Context? = null,
        isTemplate: Boolean = false
    ): File? {
        return try {
            when {
                // Content URI - 处理相册文件（无 Context 时无法读取）
                source.startsWith("content://") -> {
                    // Reading a content URI needs a ContentResolver, so without a Context nothing
                    // is copied and null is returned.
                    if (context != null) {
                        copyContentUriToFile(Uri.parse(source), targetDir, prefix, context)
                    } else {
                        null
                    }
                }

                // File URI
                source.startsWith("file://") -> {
                    val path = Uri.parse(source).path ?: source.removePrefix("file://")
                    copyFileFromPath(path, targetDir, prefix)
                }

                // 绝对路径
                source.startsWith("/") -> {
                    copyFileFromPath(source, targetDir, prefix)
                }

                // 相对路径 - 仅用于模板文件
                isTemplate -> {
                    copyFileFromRelativePath(source, targetDir, prefix)
                }

                // 默认按文件路径处理
                else -> {
                    copyFileFromPath(source, targetDir, prefix)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 复制Content URI文件
     */
    private fun copyContentUriToFile(
        uri: Uri,
        targetDir: File,
        prefix: String,
        context: Context
    ): File? {
        return try {
            // A null stream means the provider cannot be read, and returning here means no empty
            // target file is created.
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            val mimeType = context.contentResolver.getType(uri)
            // The MIME type wins over the last path segment. For example, "image/png" gives "png"
            // even when the segment is "1234", while a null type with segment "IMG_1.HEIC" gives
            // "heic".
            val extension = getFileExtensionFromMimeType(mimeType, uri.lastPathSegment ?: "")

            val targetFile = File(targetDir, "$prefix.$extension")

            // Both streams are closed by use even if copyTo throws, and an existing file with the
            // same name is truncated and rewritten.
            inputStream.use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            targetFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 复制文件路径到目标目录
     */
    private fun copyFileFromPath(sourcePath: String, targetDir: File, prefix: String): File? {
        return try {
            val sourceFile = File(sourcePath)
            // A missing source gives null rather than an exception, which is the same result the
            // caller sees for a failed copy.
            if (!sourceFile.exists()) return null
            
            val extension = getFileExtensionFromPath(sourceFile.name)
            val targetFile = File(targetDir, "$prefix.$extension")
            
            // With overwrite enabled, a fixed prefix such as "background" replaces the previous
            // copy that has the same extension.
            sourceFile.copyTo(targetFile, overwrite = true)
            targetFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 从相对路径复制文件（主要用于模板）
     */
    private fun copyFileFromRelativePath(relativePath: String, targetDir: File, prefix: String): File? {
        return try {
            // 尝试在模板目录中查找
            val sourceFile = File(targetDir, relativePath)
            // The relative path is looked up inside targetDir first and then in its parent. The
            // first match is copied into targetDir under the prefix.
            if (sourceFile.exists()) {
                return copyFileFromPath(sourceFile.absolutePath, targetDir, prefix)
            }
            
            // 尝试在父目录中查找
            val parentFile = File(targetDir.parentFile, relativePath)
            if (parentFile.exists()) {
                return copyFileFromPath(parentFile.absolutePath, targetDir, prefix)
            }
            
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 复制文件到应用存储（返回FileProvider URI）
     */
    fun copyFileToAppStorage(
        context: Context,
        sourceUri: Uri,
        fileInfo: FileInfo,
        subDirectory: String = ""
    ): Uri? {
        return try {
            // Files go under the external Pictures directory in travel_medias/<subDirectory>, and
            // a blank subDirectory maps to "default".
            val appDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "travel_medias/${if(subDirectory.isBlank()) "default" else subDirectory}")
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            
            val extension = getFileExtensionFromMimeType(fileInfo.mimeType, fileInfo.fileName)
            // The name comes only from fileInfo.timestamp and the extension, so two sources with
            // the same timestamp and extension write to the same file.
            val uniqueFileName = "${fileInfo.timestamp}.$extension"
            val targetFile = File(appDir, uniqueFileName)
            
            context.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
                targetFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            
            // The URI uses the "<packageName>.fileprovider" authority. If the target lies outside
            // the paths that provider exposes, getUriForFile throws and null is returned.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", targetFile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 复制海报资源文件（统一海报相关文件复制逻辑）
     */
    fun copyPosterAssets(
        sourceElement: Any,
        targetDir: File,
        elementType: ElementType,
        context: Context? = null
    ): String? {
        return try {
            // sourceElement is cast to the type each element kind expects, and a mismatch returns
            // null. Photos and tracks get random UUID prefixes so several copies can coexist,
            // while the background always uses the fixed prefix "background". Track SVGs are read
            // as plain local paths.
            when (elementType) {
                ElementType.PHOTO -> {
                    val photo = sourceElement as? PhotoElement ?: return null
                    copyFileToDir(
                        photo.photoFilePath,
                        targetDir,
                        "photo_${UUID.randomUUID()}",
                        context,
                        false
                    )?.absolutePath
                }
                
                ElementType.BACKGROUND -> {
                    val backgroundPath = sourceElement as? String ?: return null
                    copyFileToDir(backgroundPath, targetDir, "background", context)?.absolutePath
                }
                
                ElementType.TRACK -> {
                    val trackPath = sourceElement as? TrackElement ?: return null
                    copyFileFromPath(trackPath.svgFilePath, targetDir, "track_${UUID.randomUUID()}")?.absolutePath
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 保存模板配置文件
     */
    fun saveTemplateConfig(
        templateDir: File,
        configData: Any,
        gson: Gson
    ): Boolean {
        return try {
            val configFile = File(templateDir, "config.json")
            val jsonString = gson.toJson(configData)
            // writeText replaces any existing config.json, writing UTF-8.
            configFile.writeText(jsonString)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    // ========== 文件格式和扩展名处理 ==========
    
    /**
     * 根据MIME类型获取文件扩展名
     */
    fun getFileExtensionFromMimeType(mimeType: String?, fileName: String = ""): String {
        // 1. 优先通过MIME类型查找
        mimeType?.lowercase()?.let { mime ->
            mimeTypeToExtension[mime]?.let { return it }
        }
        
        // 2. 从文件名获取扩展名
        if (fileName.isNotBlank()) {
            // Only a dot after the first character counts, so ".hidden" falls through to the
            // defaults. A trailing dot, as in "clip.", returns an empty string here.
            val lastDot = fileName.lastIndexOf(".")
            if (lastDot > 0) {
                return fileName.substring(lastDot + 1).lowercase()
            }
        }
        
        // 3. 根据媒体类型设置默认扩展名
        return when {
            // The fallback goes by media family. For example, "video/quicktime" with no usable
            // name gives "mp4", "image/tiff" gives "jpg", and anything else gives "dat".
            mimeType?.contains("video") == true -> "mp4"
            mimeType?.contains("image") == true -> "jpg"
            else -> "dat"
        }
    }
    
    /**
     * 从文件路径获取扩展名
     */
    fun getFileExtensionFromPath(filePath: String): String {
        val fileName = File(filePath).name
        val lastDot = fileName.lastIndexOf(".")
        // The dot must be neither first nor last. So "clip.MP4" gives "mp4", while "archive." and
        // ".nomedia" give "dat".
        return if (lastDot > 0 && lastDot < fileName.length - 1) {
            fileName.substring(lastDot + 1).lowercase()
        } else {
            "dat"
        }
    }
    
    // ========== 工具方法 ==========
    
    /**
     * 生成基于时间戳的文件名
     */
    fun generateTimestampFileName(prefix: String = "", extension: String = "jpg"): String {
        // The timestamp has second resolution, so two calls within the same second with equal
        // prefix and extension produce the same name, shaped like "prefix_yyyyMMdd_HHmmss.jpg".
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return if (prefix.isNotBlank()) {
            "${prefix}_${timestamp}.${extension}"
        } else {
            "${timestamp}.${extension}"
        }
    }
    
    /**
     * 确保目录存在
     */
    fun ensureDirectoryExists(directory: File, setEmpty: Boolean = false): File {
        // With setEmpty, the directory and everything in it is deleted first and then recreated
        // empty. A failed mkdirs is not reported, and the File is returned either way.
        if (setEmpty) {
            directory.deleteRecursively()
        }
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }
    
    /**
     * 删除目录及其内容
     */
    fun deleteDirectoryRecursively(directory: File): Boolean {
        return try {
            // A missing path or a plain file counts as success and nothing is deleted.
            // deleteRecursively may return false after removing only part of the tree.
            if (directory.exists() && directory.isDirectory) {
                directory.deleteRecursively()
            } else {
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

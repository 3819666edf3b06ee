/*
 * Sorts a file into a FileType, first by its MIME type and then by the lowercase extension of its
 * name, and also recognizes MediaStore video URIs that have no extension. detectFileType makes the
 * decision, and getFileTypeString runs it with no MIME type and maps the result to a Chinese
 * label.
 */
package cn.galvadex.aviewer.utils.file

/**
 * 文件类型检测工具类
 * 按 MIME 类型或文件名（路径、URI 字符串）的扩展名判断文件类型
 */
object FileTypeDetector {

    private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")

    private val videoExtensions = setOf("mp4", "avi", "mov", "mkv", "wmv", "flv", "3gp", "webm", "m4v", "ts")

    private val audioExtensions = setOf("mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma")

    private val zipExtensions = setOf("zip")

    private val documentExtensions = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "gpx", "kml")

    // 取最后一个点之后的扩展名（小写），没有扩展名时返回空字符串
    private fun extensionOf(fileName: String): String {
        // Only the last path segment is searched, so a dot in a directory name does not count:
        // "a.b/file" gives "" while "x/IMG.JPG" gives "jpg".
        val name = fileName.substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.').lowercase() else ""
    }

    fun isImageFile(fileName: String): Boolean = extensionOf(fileName) in imageExtensions

    /**
     * A null MIME type gives false.
     */
    fun isImageFileByMimeType(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true

    /**
     * 增强的视频检测：扩展名为视频格式，或为 MediaStore 视频 URI（content://media/.../video/...）
     */
    fun isVideoFile(fileName: String): Boolean {
        val lower = fileName.lowercase()
        return extensionOf(lower) in videoExtensions ||
                (lower.startsWith("content://media/") && lower.contains("/video/"))
    }

    /**
     * MIME checks come first, so a name "a.mp4" with MIME "image/jpeg" gives Images. The name is
     * used only when the MIME type is null or matches none of the four MIME tests. The zip test
     * uses endsWith, so it matches any type whose text ends in "zip".
     */
    fun detectFileType(fileName: String, mimeType: String?): FileType = when {
        mimeType != null && mimeType.endsWith("zip") -> FileType.Zip
        isImageFileByMimeType(mimeType) -> FileType.Images
        mimeType?.startsWith("video/") == true -> FileType.Videos
        mimeType?.startsWith("audio/") == true -> FileType.Audio
        isImageFile(fileName) -> FileType.Images
        isVideoFile(fileName) -> FileType.Videos
        extensionOf(fileName) in audioExtensions -> FileType.Audio
        extensionOf(fileName) in zipExtensions -> FileType.Zip
        extensionOf(fileName) in documentExtensions -> FileType.Documents
        else -> FileType.Unknow
    }

    /**
     * With a null MIME type only the name decides, and Unknow falls to the else label.
     */
    fun getFileTypeString(fileName: String): String = when (detectFileType(fileName, null)) {
        FileType.Images -> "图片"
        FileType.Videos -> "视频"
        FileType.Audio -> "音频"
        FileType.Zip -> "压缩包"
        FileType.Documents -> "文档"
        else -> "文件"
    }
}

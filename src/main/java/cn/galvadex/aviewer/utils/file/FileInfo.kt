/*
 * Immutable record of a file's name, MIME type, kind, timestamp, video flag and size.
 */
package cn.galvadex.aviewer.utils.file

data class FileInfo(
    val fileName: String,
    val mimeType: String,
    val fileType: FileType,
    val timestamp: Long,
    val isVideo: Boolean,
    val fileSize: Long
)

/*
 * Either a directory, keyed by a path string, or a file, keyed by a Uri; both expose name.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.net.Uri

/**
 * 文件选择器网格中的一项：目录或文件
 */
sealed class FileListItem {
    abstract val name: String

    data class DirectoryItem(override val name: String, val path: String) : FileListItem()

    data class FileItem(val uri: Uri, override val name: String) : FileListItem()
}

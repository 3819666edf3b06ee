/*
 * Only Success carries items and only Error carries a message; Empty and Loading are singleton
 * objects.
 */
package cn.galvadex.aviewer.composes.filePicker

/**
 * 文件列表加载状态
 */
sealed class FileListState {
    object Empty : FileListState()
    object Loading : FileListState()
    data class Success(val items: List<FileListItem>) : FileListState()
    data class Error(val message: String) : FileListState()
}

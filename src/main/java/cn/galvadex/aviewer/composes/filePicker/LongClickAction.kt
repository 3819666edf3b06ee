/*
 * A long-click callback that reports a file item's URI, but does nothing while selection mode is
 * on.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.net.Uri

internal class LongClickAction(
    private val isSelectionMode: Boolean,
    private val onFileLongClick: (Uri) -> Unit,
    private val item: FileListItem,
) : () -> Unit {
    override fun invoke() {
        if (!isSelectionMode) {
            onFileLongClick((item as FileListItem.FileItem).uri)
        }
    }
}

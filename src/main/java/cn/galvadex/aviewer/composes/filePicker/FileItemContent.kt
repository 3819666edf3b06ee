/*
 * Renders one grid cell by index. A directory entry becomes a DirectoryGridItem that navigates on
 * click, and a file entry becomes a FileThumItem with its selection state and click handlers. The
 * callbacks are remembered per cell, so recomposition reuses them until their keys change.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.net.Uri

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import cn.galvadex.aviewer.utils.file.FileType

class FileItemContent(
    private val items: List<FileListItem>,
    private val selectFileViewModel: SelectFileViewModel,
    private val fileType: FileType,
    private val selectedUris: Set<Uri>,
    private val isSelectionMode: Boolean,
    private val isSingleSelect: Boolean,
    private val onFileLongClick: (Uri) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must lie within items.
        when (val item = items[index]) {
            is FileListItem.DirectoryItem -> {
                DirectoryGridItem(
                    item.name,
                    remember(selectFileViewModel, item) {
                        DirectoryClickAction(selectFileViewModel, item)
                    },
                )
            }
            is FileListItem.FileItem -> {
                // A file counts as selected when its URI is in the set passed at construction.
                val isSelected = item.uri in selectedUris
                // ToggleSelection receives the URI when it is called, so the item is not a
                // remember key.
                val onClick = remember(isSingleSelect, selectFileViewModel) {
                    ToggleSelection(isSingleSelect, selectFileViewModel)
                }
                // Item and isSelectionMode are keys because both are captured; a stale mode would
                // let long clicks fire during selection.
                val onLongClick = remember(isSelectionMode, onFileLongClick, item) {
                    LongClickAction(isSelectionMode, onFileLongClick, item)
                }

                FileThumItem(
                    item.uri,
                    fileType,
                    selectFileViewModel,
                    isSelected,
                    isSelectionMode,
                    onClick,
                    onLongClick,
                )
            }
        }
    }
}

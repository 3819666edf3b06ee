/*
 * Shows a full-screen, multi-select picker for importing tracks, limited to gpx and kml files and
 * padded clear of the system bars. A non-empty selection replaces the shared URI list and opens
 * the import configuration. Dismissing only hides the picker dialog.
 */
package cn.galvadex.aviewer.modules.tracks

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import cn.galvadex.aviewer.composes.filePicker.SelectFilePanel
import cn.galvadex.aviewer.utils.file.FileType

/**
 * 文件选择面板内容
 */
@Composable
internal fun FileSelectPanelContent(
    selectedUris: SnapshotStateList<Uri>,
    importTrackConfigVisible: MutableState<Boolean>,
    showFileSelectDialog: MutableState<Boolean>
) {
    SelectFilePanel(
        title = "导入轨迹",
        fileType = FileType.File,
        isSelectionMode = true,
        isSingleSelect = false,
        allowedExtensions = listOf("gpx", "kml"),
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars),
        onSelected = {
            if (it.isNotEmpty()) {
                // Clearing first makes a new pick replace any earlier one. The list is filled
                // before the flag flips, so the configuration sees the new URIs.
                selectedUris.clear()
                selectedUris.addAll(it)
                importTrackConfigVisible.value = true
            }
        },
        onDismiss = { showFileSelectDialog.value = false }
    )
}

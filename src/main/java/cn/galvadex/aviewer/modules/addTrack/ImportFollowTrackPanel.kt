/*
 * Shows a full-screen picker, padded inside the system bars and limited to gpx and kml files, for
 * choosing a follow track that is passed to the view model. Selection and dismissal both set the
 * caller-owned showImportFollow to false, which is what closes the panel.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.net.Uri
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import cn.galvadex.aviewer.composes.filePicker.SelectFilePanel
import cn.galvadex.aviewer.utils.file.FileType

/**
 * 导入跟随轨迹面板
 * 允许用户从文件选择器中选择 GPX 或 KML 文件作为跟随轨迹
 */
internal class ImportFollowTrackPanel(
    private val viewModel: AddTrackViewModel,
    private val showImportFollow: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        SelectFilePanel(
            title = "导入跟随轨迹",
            fileType = FileType.File,
            isSelectionMode = true,
            isSingleSelect = false,
            allowedExtensions = listOf("gpx", "kml"),
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars),
            onSelected = { uris: List<Uri> ->
                if (uris.isNotEmpty()) {
                    // 导入第一个选中的文件作为跟随轨迹
                    viewModel.importFollowTrack(uris[0])
                }
                showImportFollow.value = false
            },
            onDismiss = {
                showImportFollow.value = false
            }
        )
    }
}

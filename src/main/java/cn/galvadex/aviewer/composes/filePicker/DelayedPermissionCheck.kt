/*
 * After a one-second suspend, loads files of the given type and hides the permission prompt, but
 * only if every permission is granted by then.
 */
package cn.galvadex.aviewer.composes.filePicker

import androidx.compose.runtime.MutableState

import cn.galvadex.aviewer.utils.file.FileType

import com.google.accompanist.permissions.MultiplePermissionsState

import kotlinx.coroutines.delay

internal class DelayedPermissionCheck(
    private val permissionsState: MultiplePermissionsState,
    private val selectFileViewModel: SelectFileViewModel,
    private val fileType: FileType,
    private val shouldShowPermissionRequest: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // If the calling coroutine is cancelled during this wait, the check is skipped.
        delay(1000) // 等待1秒
        if (permissionsState.allPermissionsGranted) {
            selectFileViewModel.loadFilesByType(fileType)
            shouldShowPermissionRequest.value = false
        }
    }
}

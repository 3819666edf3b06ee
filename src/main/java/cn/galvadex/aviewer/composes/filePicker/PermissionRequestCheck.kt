/*
 * Without any delay, loads files of the given type and hides the prompt, but only while the prompt
 * is flagged as shown and all permissions are granted.
 */
package cn.galvadex.aviewer.composes.filePicker

import androidx.compose.runtime.MutableState

import cn.galvadex.aviewer.utils.file.FileType

import com.google.accompanist.permissions.MultiplePermissionsState

internal class PermissionRequestCheck(
    private val permissionsState: MultiplePermissionsState,
    private val selectFileViewModel: SelectFileViewModel,
    private val fileType: FileType,
    private val shouldShowPermissionRequest: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (shouldShowPermissionRequest.value && permissionsState.allPermissionsGranted) {
            selectFileViewModel.loadFilesByType(fileType)
            // Clearing the flag makes later calls do nothing.
            shouldShowPermissionRequest.value = false
        }
    }
}

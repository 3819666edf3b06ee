/*
 * A click handler that toggles a file URI in the view model's selection; in single-select mode it
 * clears the selection first.
 */
package cn.galvadex.aviewer.composes.filePicker

import android.net.Uri

internal class ToggleSelection(
    private val isSingleSelect: Boolean,
    private val selectFileViewModel: SelectFileViewModel,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // 单选模式：先清空所有选择
        if (isSingleSelect) {
            selectFileViewModel.clearSelection()
        }

        // 切换选择状态
        selectFileViewModel.toggleFileSelection(uri)
    }
}

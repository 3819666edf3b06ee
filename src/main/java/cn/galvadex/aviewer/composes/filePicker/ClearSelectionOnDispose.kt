/*
 * Returned from a DisposableEffect block, this clears the view model's selection when the effect
 * leaves composition.
 */
package cn.galvadex.aviewer.composes.filePicker

import androidx.compose.runtime.DisposableEffectResult

class ClearSelectionOnDispose(
    private val selectFileViewModel: SelectFileViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        selectFileViewModel.clearSelection()
    }
}

/*
 * Builds the parts of the delete-confirmation dialog: a fixed title and message, and a confirm
 * button that removes the chosen element from the PosterViewModel by its type and then hides the
 * dialog.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.composes.IconButtonNormal

/**
 * 删除元素确认框标题
 */
@Composable
fun AlertDialogTitle() {
    Text(text = "删除确认")
}

/**
 * 删除元素确认框内容
 */
@Composable
fun AlertDialogText() {
    Text(text = "确定要删除该元素吗？")
}

/**
 * 删除元素确认按钮：element 为待删除元素的 (类型, id)，删除后关闭对话框
 */
@Composable
fun posterPreviewConfirmButton(element: Pair<String, String>?, posterViewModel: PosterViewModel) {
    // A null element or an unknown type removes nothing, but hideDeleteDialog still runs, so the
    // button always closes the dialog.
    IconButtonNormal(
        iconId = R.drawable.delete20,
        text = "删除",
        onClick = {
            element?.let { (type, id) ->
                when (type) {
                    // The text element exists, so the toggle removes it and saves.
                    "text" -> posterViewModel.addDeletePresetTextElements(id)
                    "photo" -> posterViewModel.removePhotoElement(id)
                    "track" -> posterViewModel.removeTrackElement(id)
                }
            }
            posterViewModel.hideDeleteDialog()
        }
    )
}

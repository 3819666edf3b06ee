/*
 * Holds one poster photo's source, size, placement, transform and stroke styling, and resolves its
 * image URI from a media-store id when there is one, or else from the file path.
 */
package cn.galvadex.aviewer.modules.poster

import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.ui.theme.C107_1
import cn.galvadex.aviewer.utils.MediaUtil

/**
 * 照片元素
 */
data class PhotoElement(
    val id: String = "",
    val photoFilePath: String = "",
    val mediaStoreId: Long? = null,
    val alpha: Float = 1.0f,
    val width: Dp = 30.dp,
    val height: Dp = 40.dp,
    val offset: Offset = Offset.Zero,
    val scale: Float = 1.0f,
    val rotation: Float = 0.0f,
    val strokeColor: Color = C107_1,
    val strokeThickness: Float = 1f,
    val strokeAlpha: Float = 1f,
) {
    /**
     * Computed on every read rather than stored, so it follows the current mediaStoreId and
     * photoFilePath.
     */
    val uri: Uri get() {
        return if (mediaStoreId != null)
        {
            // When the media-store lookup yields null, the file path is parsed instead.
            MediaUtil.getMediaStoreUri("images", mediaStoreId!!)
                ?: Uri.parse(photoFilePath)
        } else {
            // With no media-store id, the stored path is the only source.
            Uri.parse(photoFilePath)
        }
    }
}

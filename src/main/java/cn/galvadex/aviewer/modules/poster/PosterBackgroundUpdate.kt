/*
 * Merges a new background choice into the poster state and then saves it. For a non-null image URI
 * it looks up the MediaStore ID; if that throws, it posts an error on the main dispatcher and
 * keeps the previous image.
 */
package cn.galvadex.aviewer.modules.poster

import android.net.Uri
import androidx.compose.ui.graphics.Color
import cn.galvadex.aviewer.utils.file.MediaStoreQueryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PosterViewModel.updateBackgroundContent(imageUri: Uri?, color: Color?, imageAlpha: Float?) {
    // 初始化 URI 为 null（未选图片时保留原背景图）
    var uriString: String? = null
    var mediaStoreId: Long? = null // 存储 MediaStore ID

    // 如果有图片 URI，则进行处理
    if (imageUri != null) {
        // If getMediaStoreId throws, neither variable takes this image's values, so the copy below
        // keeps the old URI and ID.
        try {
            // 获取 MediaStore ID
            mediaStoreId = MediaStoreQueryUtils.getMediaStoreId(imageUri)
            uriString = imageUri.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            
            // 在主线程显示错误消息
            withContext(Dispatchers.Main) {
                _errorMessage.value = "插入背景失败: ${e.message}"
            }
            // 即使失败，也继续保存状态（但不使用这个失败的URI）
            uriString = null
            mediaStoreId = null
        }
    }

    // Each null falls back to the current value through ?:. The version is set to the current time
    // whenever an image URI is passed.
    _posterState.value = _posterState.value.copy(
        backgroundColor = color ?: _posterState.value.backgroundColor,
        backgroundImageUri = uriString ?: _posterState.value.backgroundImageUri,
        backgroundImageAlpha = imageAlpha ?: _posterState.value.backgroundImageAlpha,
        backgroundImageMediaStoreId = mediaStoreId ?: _posterState.value.backgroundImageMediaStoreId,
        // 只有在设置新图片时更新版本号
        backgroundImageVersion = if (imageUri != null) System.currentTimeMillis() else _posterState.value.backgroundImageVersion
    )
    savePoster()
}

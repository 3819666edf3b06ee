/*
 * Turns a picked image Uri into a new photo element. It reads the image's MediaStore id and pixel
 * size, makes the element 60 dp wide with height following the image ratio, and places it at zero
 * offset with full opacity. The element is added on the main thread. Images with a non-positive
 * dimension are skipped silently, and any exception is printed and reported through
 * postInsertPhotoError on the main thread.
 */
package cn.galvadex.aviewer.modules.poster

import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.utils.file.MediaStoreQueryUtils
import cn.galvadex.aviewer.utils.image.ImageUtils
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PosterViewModel.insertPhotoElement(photoFileUri: Uri) {
    try {
        // 获取MediaStore ID
        val mediaStoreId = MediaStoreQueryUtils.getMediaStoreId(photoFileUri)
        // 获取图片尺寸
        val imageSize = ImageUtils.getImageSize(context, photoFileUri)
        val width = imageSize.first
        val height = imageSize.second
        // Keeps the ratio below valid, because a zero width would make the height infinite.
        if (width <= 0 || height <= 0) {
            return
        }

        // 初始宽度 60dp，高度按图片比例
        val initialSize = 60f
        val elementWidth = initialSize.dp
        // Height keeps the image ratio: a 4000×3000 photo gives 60 × 3000 / 4000 = 45
        // dp.
        val elementHeight = (initialSize * height.toFloat() / width).dp


        // 创建图片元素
        val element = PhotoElement(
            id = UUID.randomUUID().toString(),
            photoFilePath = photoFileUri.toString(),
            mediaStoreId = mediaStoreId,
            width = elementWidth,
            height = elementHeight,
            offset = Offset.Zero,
            alpha = 1.0f
        )

        // 保存元素
        withContext(Dispatchers.Main) {
            // addPhotoElement writes the poster state and then saves, so it is run on Main.
            addPhotoElement(element)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            postInsertPhotoError(e)
        }
    }
}

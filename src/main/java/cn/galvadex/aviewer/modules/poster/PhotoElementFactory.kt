/*
 * Turns a picked image URI into a poster photo element. It reads the image size, copies the file
 * into the poster's directory under a fresh UUID, and makes the element 60dp wide with the image's
 * aspect ratio. It throws IllegalArgumentException when the size can't be read, and it falls back
 * to the original URI when the copy returns null.
 */
package cn.galvadex.aviewer.modules.poster

import android.content.Context
import android.net.Uri
import androidx.compose.ui.unit.dp
import cn.galvadex.aviewer.utils.file.ElementType
import cn.galvadex.aviewer.utils.file.FileOperationsUtils
import cn.galvadex.aviewer.utils.file.MediaStoreQueryUtils
import cn.galvadex.aviewer.utils.image.ImageUtils
import java.io.File
import java.util.UUID

/**
 * 图片元素工厂：把选中的图片复制到当前海报目录，并按图片比例生成图片元素
 */
class PhotoElementFactory(
    private val context: Context,
    private val posterDir: File
) {
    /**
     * 由图片 URI 创建图片元素，初始宽度 60dp，高度按图片比例
     */
    fun createPhotoElement(photoUri: String): PhotoElement {
        val uri = Uri.parse(photoUri)
        // 获取图片尺寸，尺寸无效时不创建元素
        val (width, height) = ImageUtils.getImageSize(context, uri)
        // Rejecting a zero width here also keeps the height calculation below from dividing by
        // zero.
        if (width <= 0 || height <= 0) {
            throw IllegalArgumentException("无法读取图片尺寸: $photoUri")
        }

        // 获取MediaStore ID
        val id = UUID.randomUUID().toString()
        val mediaStoreId = MediaStoreQueryUtils.getMediaStoreId(uri)

        // 复制图片到海报目录，复制失败时使用原 URI
        val photoFilePath = FileOperationsUtils.copyPosterAssets(
            cn.galvadex.aviewer.utils.file.PhotoElement(id, photoUri, mediaStoreId),
            posterDir,
            ElementType.PHOTO,
            context
        ) ?: photoUri

        val initialSize = 60f
        // Example: a 4000×3000 image gives 60dp wide and 60×3000/4000 = 45dp high; a 1080×1920
        // portrait gives about 106.7dp high.
        return PhotoElement(
            id = id,
            photoFilePath = photoFilePath,
            mediaStoreId = mediaStoreId,
            width = initialSize.dp,
            height = (initialSize * height.toFloat() / width).dp
        )
    }
}

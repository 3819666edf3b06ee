package cn.galvadex.aviewer.modules.poster

// 可序列化的图片元素
data class SerializablePhotoElement(
    val id: String,
    val photoFilePath: String,
    // MediaStore ID，可为空
    val mediaStoreId: Long?,
    val alpha: Float,
    val width: Float,
    val height: Float,
    val offsetX: Float,
    val offsetY: Float,
    val scale: Float,
    val rotation: Float,
    val strokeColorValue: String,
    val strokeThickness: Float,
    val strokeAlpha: Float
)

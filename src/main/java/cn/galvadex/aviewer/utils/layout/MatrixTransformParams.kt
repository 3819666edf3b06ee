package cn.galvadex.aviewer.utils.layout

/**
 * 矩阵变换参数数据类
 */
data class MatrixTransformParams(
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val rotation: Float = 0f,
    val translationX: Float = 0f,
    val translationY: Float = 0f,
    val pivotX: Float = 0f,
    val pivotY: Float = 0f,
    val originalWidth: Int = 0,
    val originalHeight: Int = 0
)

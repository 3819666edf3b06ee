package cn.galvadex.aviewer.utils.text

/**
 * 文本尺寸测量结果
 */
data class TextSize(
    val width: Float,
    val height: Float,
    val ascent: Float,
    val descent: Float,
    val leading: Float
)

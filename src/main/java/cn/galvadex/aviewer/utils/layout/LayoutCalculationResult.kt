package cn.galvadex.aviewer.utils.layout

/**
 * 布局计算结果数据类
 */
data class LayoutCalculationResult(
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val combinedScale: Float = 1f,
    val posterX: Float = 0f,
    val posterY: Float = 0f,
    val centerX: Float = 0f,
    val centerY: Float = 0f,
    val finalWidth: Float = 0f,
    val finalHeight: Float = 0f,
    val scaleFactor: Float = 1f,
    val posterCenterX: Float = 0f,
    val posterCenterY: Float = 0f
)

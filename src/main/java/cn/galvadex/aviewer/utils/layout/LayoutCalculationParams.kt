package cn.galvadex.aviewer.utils.layout

import android.util.DisplayMetrics
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 布局计算参数数据类
 */
data class LayoutCalculationParams(
    val elementOffset: Offset = Offset.Zero,
    val elementScale: Float = 1f,
    val elementRotation: Float = 0f,
    val elementWidth: Dp = 0.dp,
    val elementHeight: Dp = 0.dp,
    val originalBitmapWidth: Int = 0,
    val originalBitmapHeight: Int = 0,
    val posterWidth: Int = 0,
    val posterHeight: Int = 0,
    val previewWidth: Float = 0f,
    val previewHeight: Float = 0f,
    val displayMetrics: DisplayMetrics? = null,
    val scaleFactor: Float = 1f,
    val posterCenterX: Float = 0f,
    val posterCenterY: Float = 0f
)

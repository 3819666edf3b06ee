package cn.galvadex.aviewer.composes.colorOpacity

import androidx.compose.ui.graphics.Color

/** 颜色选择器配置 */
data class ColorPickerConfig(
    val selectedColor: Color,
    val onColorSelected: (Color) -> Unit,
    val opacity: Float? = null,
    val onOpacityChange: ((Float) -> Unit)? = null,
    val showOpacityControl: Boolean = true,
    val showColorTitle: Boolean = true,
    val sectionTitle: String? = null
)

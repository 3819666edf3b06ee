/*
 * Text stroke settings, where the defaults give an unspecified color, zero thickness and zero
 * opacity.
 */
package cn.galvadex.aviewer.composes.text

import androidx.compose.ui.graphics.Color

data class StrokeStyle(
    val color: Color = Color.Unspecified,
    val thickness: Float = 0f,
    val opacity: Float = 0f
)

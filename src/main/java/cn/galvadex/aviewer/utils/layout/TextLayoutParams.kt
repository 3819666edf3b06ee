/*
 * Immutable input to a text layout, holding the text and its label, its placement transform, its
 * sizing and its layout direction.
 */
package cn.galvadex.aviewer.utils.layout

import androidx.compose.ui.geometry.Offset
import cn.galvadex.aviewer.composes.text.LayoutDirection

/**
 * Defaults give unscaled, unrotated horizontal key-value text at the origin.
 */
data class TextLayoutParams(
    val text: String = "",
    val propertyName: String = "",
    val offset: Offset = Offset.Zero,
    val scale: Float = 1f,
    val rotation: Float = 0f,
    val fontSize: Float = 16f,
    val textPadding: Float = 2f,
    val layoutDirection: LayoutDirection = LayoutDirection.Horizontal_KEY_VALUE
)

/*
 * Groups background color, padding and opacity; opacity defaults to zero.
 */
package cn.galvadex.aviewer.composes.text

import androidx.compose.ui.graphics.Color

data class BackgroundStyle (
    val color: Color = Color.Unspecified,
    val padding: Float = 2.0f,
    val opacity: Float = 0.0f,
)

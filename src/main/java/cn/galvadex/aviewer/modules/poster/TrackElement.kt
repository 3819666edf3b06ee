/*
 * Holds one track item's settings as an immutable value: file paths, colour with alpha, size in
 * Dp, offset, scale and rotation.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import cn.galvadex.aviewer.ui.theme.C77_1

/**
 * Every field has a default, so this builds with no arguments and is edited through copy.
 */
data class TrackElement(
    val id: String = "",
    val trackFilePath: String = "",
    val svgFilePath: String = "",
    val color: Color = C77_1,
    val alpha: Float = 1f,
    val width: Dp = 200.dp,
    val height: Dp = 200.dp,
    val offset: Offset = Offset.Zero,
    val scale: Float = 1f,
    val rotation: Float = 0f
)

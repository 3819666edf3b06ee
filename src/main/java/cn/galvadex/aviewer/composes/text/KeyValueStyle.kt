/*
 * Collects the text styles, layout direction, alignment, spacing and optional background and
 * stroke settings for drawing a key next to its value.
 */
package cn.galvadex.aviewer.composes.text

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every field has a default, and valueStyle, backgroundStyle and strokeStyle default to null.
 */
data class KeyValueStyle(
    val keyStyle: TextStyle = TextStyle.Default.copy(color = Color.Unspecified,
        fontSize = 14.sp
    ),
    val valueStyle: TextStyle? = null,
    val layoutDirection: LayoutDirection = LayoutDirection.Horizontal_KEY_VALUE,
    val keyValueTextAlign: KeyValueTextAlign = KeyValueTextAlign.center,
    val interval: Dp = 10.dp,
    val backgroundStyle: BackgroundStyle? = null,
    val strokeStyle: StrokeStyle? = null
)

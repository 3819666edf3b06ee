/*
 * Holds the settings of one text item as an immutable value: position, font, scale, rotation,
 * colour with alpha, background, stroke and key-value layout. Every field has a default, so an
 * instance can be built with no arguments, and edits go through the generated copy function.
 */
package cn.galvadex.aviewer.modules.poster

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import cn.galvadex.aviewer.composes.text.KeyValueTextAlign
import cn.galvadex.aviewer.composes.text.LayoutDirection
import cn.galvadex.aviewer.ui.theme.C107_1

/**
 * Equality is generated over every field, so two elements with the same id but any other
 * difference compare unequal.
 */
data class TextElement(
    val id: String = "",
    val text: String = "",
    val propertyName: String = "",
    val offset: Offset = Offset.Zero,
    val fontWeight: FontWeight = FontWeight.Normal,
    val fontStyle: FontStyle = FontStyle.Normal,
    val scale: Float = 1f,
    val rotation: Float = 0f,
    val color: Color = C107_1,
    val alpha: Float = 1f,
    val textBgColor: Color = C107_1,
    val textBgAlpha: Float = 0f,
    val textBgPadding: Float = 2f,
    val strokeColor: Color = C107_1,
    val strokeThickness: Float = 0f,
    val strokeAlpha: Float = 0f,
    val layoutDirection: LayoutDirection = LayoutDirection.Horizontal_KEY_VALUE,
    val keyValueTextAlign: KeyValueTextAlign = KeyValueTextAlign.center
)

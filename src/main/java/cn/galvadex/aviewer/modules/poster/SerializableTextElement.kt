/*
 * Holds one text element as plain values: its text and property name, position offsets, scale and
 * rotation, and font weight and style as integers. Text, background and stroke colors are kept as
 * strings, each with its own alpha float.
 */
package cn.galvadex.aviewer.modules.poster

import cn.galvadex.aviewer.composes.text.KeyValueTextAlign
import cn.galvadex.aviewer.composes.text.LayoutDirection

/**
 * As a data class, equality and copy cover every property, including both layout enums.
 */
data class SerializableTextElement(
    val id: String,
    val text: String,
    val propertyName: String,
    val offsetX: Float,
    val offsetY: Float,
    val fontWeight: Int,
    val fontStyle: Int,
    val scale: Float,
    val rotation: Float,
    val colorValue: String,
    val alpha: Float,
    val textBgColorValue: String,
    val textBgAlpha: Float,
    val textBgPadding: Float,
    val strokeColorValue: String,
    val strokeThickness: Float,
    val strokeAlpha: Float,
    val layoutDirection: LayoutDirection,
    val keyValueTextAlign: KeyValueTextAlign
)

/*
 * Immutable output of a text layout, holding the poster position, scale, final text size and text
 * region bounds.
 */
package cn.galvadex.aviewer.utils.layout

/**
 * All fields default to zero except combinedScale 1 and finalTextSize 16, which match the params'
 * scale and fontSize defaults.
 */
data class TextLayoutResult(
    val posterX: Float = 0f,
    val posterY: Float = 0f,
    val combinedScale: Float = 1f,
    val finalTextSize: Float = 16f,
    val textRegionLeft: Float = 0f,
    val textRegionTop: Float = 0f,
    val textRegionWidth: Float = 0f,
    val textRegionHeight: Float = 0f,
    val contentWidth: Float = 0f,  // 文字+背景总宽度
    val contentHeight: Float = 0f, // 文字+背景总高度
    val backgroundPaddingPx: Float = 0f
)

/*
 * Holds one track element as two file paths, a color string with alpha, and size, offset and
 * transform floats.
 */
package cn.galvadex.aviewer.modules.poster

data class SerializableTrackElement(
    val id: String,
    val trackFilePath: String,
    val svgFilePath: String,
    val colorValue: String,
    val alpha: Float,
    val width: Float,
    val height: Float,
    val offsetX: Float,
    val offsetY: Float,
    val scale: Float,
    val rotation: Float
)

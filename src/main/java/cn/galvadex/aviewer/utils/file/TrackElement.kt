/*
 * Immutable track record holding an id plus its track and SVG file paths.
 */
package cn.galvadex.aviewer.utils.file

data class TrackElement(
    val id: String = "",
    val trackFilePath: String = "",
    val svgFilePath: String = ""
)

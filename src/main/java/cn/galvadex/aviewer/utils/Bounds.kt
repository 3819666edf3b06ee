/*
 * Longitude/latitude box whose spans default to max minus min.
 */
package cn.galvadex.aviewer.utils

data class Bounds(
    val minLon: Double,
    val maxLon: Double,
    val minLat: Double,
    val maxLat: Double,
    val lonRange: Double = maxLon - minLon,
    val latRange: Double = maxLat - minLat
)

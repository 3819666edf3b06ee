/*
 * Holds one track point with required coordinates, an optional timestamp and nullable string
 * readings.
 */
package cn.galvadex.aviewer.data.entities

data class TrackPointEntity(
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long?,
    val altitude: String?,
    val speed: String?,
    val slope: String?,   // 坡度，单位︰%
    val bearing: String?    // 航向角
)

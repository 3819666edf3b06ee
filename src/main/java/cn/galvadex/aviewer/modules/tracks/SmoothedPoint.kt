package cn.galvadex.aviewer.modules.tracks

/**
 * All fields are var, so an instance can be changed in place.
 */
data class SmoothedPoint(
    var longitude: Double,
    var latitude: Double,
    var timestamp: Long,
    var altitude: Double,
    var speed: Float,
    var slope: Double?,
    var bearing: Float
)

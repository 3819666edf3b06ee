package cn.galvadex.aviewer.modules.tracks

/**
 * Private to this file. All fields are var, so an instance can be changed in place.
 */
private data class SmoothedPoint(
    var longitude: Double,
    var latitude: Double,
    var timestamp: Long,
    var altitude: Double,
    var speed: Float,
    var slope: Double?,
    var bearing: Float
)

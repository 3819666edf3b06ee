/*
 * Holds the running statistics of one track, such as climb and descent totals, distance, motion
 * time, speed, and altitude, speed and slope extremes.
 */
package cn.galvadex.aviewer.utils.location

import java.time.LocalDateTime

/**
 * Unless given, id is a random integer from 1 to 1000 inclusive, picked once per instance.
 */
data class TrackData(
    val id: Int = (1..1000).random(),
    var isSaved: Boolean = false,
    var totalClimb: Double = 0.0,
    var totalDecrease: Double = 0.0,
    var startTime: LocalDateTime = LocalDateTime.now(),
    var totalMotionSeconds: Long = 0,
    var averageSpeed: Double? = null,
    var totalDistance: Double = 0.0,
    var totalClimbDistance: Double = 0.0,
    var totalDecreaseDistance: Double = 0.0,
    var maxAltitude: StatisticsData = StatisticsData(),
    var minAltitude: StatisticsData = StatisticsData(),
    var maxSpeed: StatisticsData = StatisticsData(),
    var minSpeed: StatisticsData = StatisticsData(),
    var maxUpSlope: StatisticsData = StatisticsData(),
    var maxDownSlope: StatisticsData= StatisticsData(),

) {
    /**
     * Resets only totalDistance to zero and leaves every other field unchanged.
     */
    fun init() {
        totalDistance = 0.0
    }

}

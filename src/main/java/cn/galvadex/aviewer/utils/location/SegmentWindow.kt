/*
 * Collects consecutive points into a window and sums their distances as each one is added. On
 * request it smooths their altitudes toward the straight line between the window's ends, then
 * derives slope, climb, descent and the altitude and speed extremes. Call add for each point, then
 * calculateStatistics; init empties the window for the next one. Smoothing writes into the stored
 * points' locations, so every later read sees the smoothed altitudes.
 */
package cn.galvadex.aviewer.utils.location

import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.utils.MotionType

import kotlin.collections.ArrayDeque
import kotlin.math.abs

/**
 * 窗口
 * @property totalDistance 窗口间两点距离总和
 * @property motionType 窗口对应运动类型
 * @property slope 窗口间两点平均坡度
 * @property climb 窗口间累计爬高
 * @property descent 窗口间累计下降高度
 * @property smoothFactor 平滑因子(0~1，越大平滑地越厉害)
 * @property extremumAltitude 这个段(基于[smoothFactor]平滑后的)最高和最低点
 * @property extremumSpeed 这个段速度最高和最低点
 */
class SegmentWindow(
    val smoothFactor: Float = 0.5f
) {
    //窗口内的新增统计数据，启动新的窗口应将该值均重置为0

    var slope = 0.0
        private set

    /**
     * Points in arrival order; the first and last give the ends of the line that smoothing pulls
     * toward.
     */
    val locations: ArrayDeque<CurrentLocate> = ArrayDeque()

    var totalDistance: Double = 0.0
        private set

    var motionType: MotionType = MotionType.JEEP

    var climb = 0.0
    var descent = 0.0
    var extremumAltitude: Pair<CurrentLocate, CurrentLocate> =
        CurrentLocate() to CurrentLocate()
    var extremumSpeed: Pair<CurrentLocate, CurrentLocate> =
        CurrentLocate() to CurrentLocate()

    /**
     * Clears only the points, distance and slope; climb, descent, the extremes and motionType keep
     * their values until calculateData writes them again.
     */
    fun init() {
        locations.clear()
        totalDistance = 0.0
        slope = 0.0

    }

    /**
     * 用此点更新窗口数据
     */
    fun add(newLocate: CurrentLocate) {
        // A window's first point (e.g. the one kept from the last window) has no previous point
        // inside it, so its distance to the point before does not count here.
        if (locations.isNotEmpty()) totalDistance += newLocate.distanceToPrevious
        locations.add(newLocate)
    }

    /**
     * 平滑海拔后计算该窗口的坡度、爬升、下降以及海拔和速度的极值点
     */
    fun calculateStatistics() {
        // Needs at least two points and a factor within 0..1; otherwise nothing is recomputed and
        // the earlier results stay.
        if (locations.size >= 2 && !(smoothFactor < 0f) && !(smoothFactor > 1f)) {
            smoothAltitude()
            calculateData()
        }
    }

    /**
     * 将各点海拔与按距离在首尾之间线性插值的海拔进行加权平均
     */
    private fun smoothAltitude() {
        val startAltitude = locations.first().location.altitude
        val endAltitude = locations.last().location.altitude
        var distance = 0.0
        locations.forEachIndexed { index, locateData ->
            // The distance from the first point to this one, so the last point's line value is
            // the end altitude.
            if (index > 0) distance += locateData.distanceToPrevious
            // Example with factor 0.5, ends at 100 and 120 m and a point halfway at 130 m: the
            // line gives 110, so the point becomes 0.5*130 + 0.5*110 = 120.
            val virtualAltitude =
                startAltitude + (endAltitude - startAltitude) * if (totalDistance > 0) (distance / totalDistance) else 0.0
            locations[index].location.altitude =
                (1 - smoothFactor) * locateData.location.altitude + smoothFactor * virtualAltitude
        }
    }

    private fun calculateData() {

        // Read after smoothing, so these are the smoothed end altitudes.
        val startAltitude = locations.first().location.altitude
        val endAltitude = locations.last().location.altitude
        extremumAltitude = getAltitudeExtremePoints()
        extremumSpeed = getSpeedExtremePoints()
        // 计算平均斜率
        val slopeData = LocationUtils.getHightDiffAndSlope(
            startAltitude,
            endAltitude,
            totalDistance
        )
        // Outside hiking, a slope above 40 in size is skipped: slope, climb and descent keep their
        // earlier values, though the extremes above were already replaced.
        if (motionType !== MotionType.HIKING && abs(slopeData.first) > 40) {
            return
        }
        slope = slopeData.first
        climb = 0.0
        descent = 0.0
        val noiseConstant: Double =
            if (SysConfig.hasBarometer) 0.2 else 1.0   //判定为噪声的最小值：0.2->有气压计 1.0->无气压计
        // For example, a height difference of 0.5 counts as climb with a barometer (above 0.2) but
        // as neither climb nor descent without one (not above 1.0).
        if (slopeData.second > noiseConstant) {
            climb = slopeData.second
        }
        if (slopeData.second < -noiseConstant) {
            descent = -slopeData.second
        }
    }

    /**
     * Scans from the first point, and ties keep the earliest point; the max-to-min pair is also
     * stored in extremumAltitude.
     */
    private fun getAltitudeExtremePoints(): Pair<CurrentLocate, CurrentLocate> {
        var max = locations.first()
        var min = locations.first()
        for (locateData in locations) {
            if (locateData.location.altitude > max.location.altitude) {
                max = locateData
            } else if (locateData.location.altitude < min.location.altitude) {
                min = locateData
            }
        }
        extremumAltitude = max to min
        return extremumAltitude
    }

    /**
     * Same scan on speed; the max-to-min pair is also written to extremumSpeed.
     */
    private fun getSpeedExtremePoints(): Pair<CurrentLocate, CurrentLocate> {
        var max = locations.first()
        var min = locations.first()
        for (locateData in locations) {
            if (locateData.location.speed > max.location.speed) {
                max = locateData
            } else if (locateData.location.speed < min.location.speed) {
                min = locateData
            }
        }
        extremumSpeed = max to min
        return extremumSpeed
    }
}

/*
 * Stateless geometry helpers for track points. They compute straight-line distance through the
 * Android Location API, the initial great-circle bearing, slope and height difference, movement
 * state against the previous fix, and the position nearest a given timestamp. calculateToPrevious
 * builds on calculateDistance and writes its results into the CurrentLocate it receives.
 */
package cn.galvadex.aviewer.utils.location

import android.location.Location

import cn.galvadex.aviewer.data.entities.TrackPointEntity

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object LocationUtils {
    /**
     * 计算两个位置点之间的距离（单位：米）
     * 使用 Android 系统提供的工具进行精确的地理距离计算
     *
     * @param location1 第一个位置点对象
     * @param location2 第二个位置点对象
     * @return 两点之间的距离（米）
     */
    fun calculateDistance(location1: Location, location2: Location): Double {
        // distanceBetween writes the distance in metres into the first slot and fills later slots
        // only when the array is longer; the float result is widened to Double.
        val results = FloatArray(1)

        Location.distanceBetween(
            location1.latitude,
            location1.longitude,
            location2.latitude,
            location2.longitude,
            results
        )
        return results[0].toDouble() // 返回距离（米）
    }

    /**
     * 计算从起点到终点的方位角（北向顺时针方向）
     *
     * @param lat1 起点纬度
     * @param lon1 起点经度
     * @param lat2 终点纬度
     * @param lon2 终点经度
     * @return 两点间的方位角（单位：度），范围 [0, 360)
     */
    fun calculateBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val lat1Rad = Math.toRadians(lat1)
        val lat2Rad = Math.toRadians(lat2)
        val deltaLonRad = Math.toRadians(lon2 - lon1)

        // Initial bearing formula. Example: from (0, 0) to (0, 1), deltaLon is 1°, y = sin 1° and
        // x = 0, so atan2 gives 90°, due east.
        val y = sin(deltaLonRad) * cos(lat2Rad)
        val x = cos(lat1Rad) * sin(lat2Rad) - sin(lat1Rad) * cos(lat2Rad) * cos(deltaLonRad)

        var bearing = Math.toDegrees(atan2(y, x))
        // atan2 returns values from -180 to 180; adding 360 and taking the remainder maps -90 to
        // 270 and leaves 90 at 90.
        bearing = (bearing + 360) % 360 // 标准化为 [0, 360)

        return bearing
    }

    /**
     * 计算坡度和垂直高度差
     *
     * @param startH 起始海拔高度（米）
     * @param endH 终点海拔高度（米）
     * @param distance 水平距离（米）
     * @return Pair<坡度(%), 高度差(m)>
     */
    fun getHightDiffAndSlope(startH: Double, endH: Double, distance: Double): Pair<Double, Double> {
        val diff = endH - startH
        // A zero or negative distance gives slope 0 instead of dividing by zero. Example: start
        // 100 m, end 110 m, distance 200 m gives diff 10 and slope 5. The pair holds the slope
        // first.
        val slope = if (distance > 0) (diff / distance) * 100 else 0.0
        return Pair(slope, diff)
    }

    /**
     * 从当前位置点向前一个点进行位置更新，并设置运动时间。
     * 同时判断是否处于停止状态，并计算距离差值。
     *
     * @param locate 当前位置信息对象
     * @param previousPoint 前一个位置点的位置信息实体
     * @param onMotionTimeUpdate 当存在有效时间差时会被调用的回调函数
     * @return 距离差（单位：米）
     */
    fun calculateToPrevious(
        locate: CurrentLocate,
        previousPoint: CurrentLocate,
        onMotionTimeUpdate: ((Long) -> Unit)? = null
    ): Double {
        // Only locate is changed; the previous point is only read. A fix counts as stopped when
        // both speeds are at most 0.1 m/s, when speed falls below 0.1 from above 0.1, or when it
        // moved less than 0.5 m.
        val distance = calculateDistance(previousPoint.location, locate.location)
        locate.distanceToPrevious = distance

        // 综合判断是否为停车状态
        locate.isStop = (locate.location.speed <= 0.1 && previousPoint.location.speed <= 0.1)
                || (locate.location.speed < 0.1 && previousPoint.location.speed > 0.1)
                || distance < 0.5

        // 计算时间差，单位为秒
        if (!locate.isStop) {
            // Integer division truncates: 1,900 ms between fixes counts as 1 s, while 900 ms gives
            // 0 and is skipped. A fix timed before the previous one is skipped too.
            val timeDiffInSeconds = (locate.location.time - previousPoint.location.time) / 1000
            if (timeDiffInSeconds > 0) {
                onMotionTimeUpdate?.invoke(timeDiffInSeconds)
            }
        }

        return distance
    }
    /**
     * 根据时间戳从位置数据列表中获取时间最接近的点的经纬度
     *
     * @param trackPoints 所有轨迹点的嵌套列表
     * @param timestamp 要查找的时间戳
     * @return 返回经纬度 Pair，列表为空或遇到无时间戳的点时返回 (0.0, 0.0)
     */
    fun getLatLon(trackPoints: List<List<TrackPointEntity>>, timestamp: Long): Pair<Double, Double> {
        // 压平轨迹点并按时间戳排序
        val flatTrackPoints = trackPoints.flatten().sortedBy { it.timestamp }
        // sortedBy puts null timestamps before every value, so a search that lands on such a point
        // returns (0.0, 0.0).
        if (flatTrackPoints.isEmpty()) {
            return Pair(0.0, 0.0)
        }

        // 使用二分查找在排好序的列表中快速查找时间戳最接近的点
        var low = 0
        var high = flatTrackPoints.lastIndex

        while (low <= high) {
            val mid = (low + high) / 2
            val midPoint = flatTrackPoints[mid]
            val midTimestamp = midPoint.timestamp ?: return Pair(0.0, 0.0)

            if (midTimestamp == timestamp) {
                return Pair(midPoint.latitude, midPoint.longitude) // 找到了精确匹配
            } else if (midTimestamp < timestamp) {
                low = mid + 1
            } else {
                high = mid - 1
            }
        }

        // 循环结束后，low和high指向的是插入点，此时需要找到最接近的点
        val closestPoint = if (low >= flatTrackPoints.size) {
            // After the loop low equals high + 1 and marks the first point later than the target;
            // here every point is earlier, so the last one is taken.
            flatTrackPoints[low - 1]
        } else if (high < 0) {
            // Every point is later than the target, so the first one is taken.
            flatTrackPoints[low]
        } else {
            val diff1 = flatTrackPoints[low].timestamp?.let { abs(it - timestamp) } ?: 0L
            val diff2 = flatTrackPoints[high].timestamp?.let { abs(it - timestamp) } ?: 0L
            // Between the two neighbours the nearer wins, and a tie goes to the earlier point.
            // Example: timestamps 10, 20, 30 with target 24 end with low 2 and high 1, giving
            // diffs 6 and 4, so the point at 20 is returned.
            if (diff1 < diff2) flatTrackPoints[low] else flatTrackPoints[high]
        }

        return Pair(closestPoint.latitude, closestPoint.longitude)
    }
}

/*
 * Loads one stored track, reads its point files and turns them into elevation curves, climb
 * segments and altitude statistics for a track screen, and saves rename and lock changes.
 * loadTrack fetches the entity, then parseGpxFiles reads each comma-separated file on the IO
 * dispatcher and publishes each segment as it arrives. Once all files are read,
 * calculateAltitudeHistory builds the raw distance/altitude curve and climb segments.
 * calculateSmoothedAltitudeData then smooths the altitudes, recomputes slopes, statistics and the
 * curve, and replaces the climb segments. The smoothed pass falls back to the raw history when
 * there are too few points, so the raw pass must run first.
 */
package cn.galvadex.aviewer.modules.tracks

import android.content.Context
import android.location.Location
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.utils.location.CurrentLocate
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.LocationDataManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Constructor-injected; isLoading, setIsLoading and _errorMessage used below come from
 * BaseViewModel.
 */
class TrackViewModel @Inject constructor(private val trackRepository: TrackRepository, userRepository: UserRepository, savedStateHandle: SavedStateHandle, @ApplicationContext context: Context) : BaseViewModel(userRepository, savedStateHandle, context){
    /**
     * Holds the loaded track; it stays a default TrackEntity until loadTrack succeeds, and the
     * rename and lock edits copy from it.
     */
    private val _trackEntity = MutableStateFlow(TrackEntity())
    val trackEntity = _trackEntity.asStateFlow()

    /**
     * One inner list per file named in the track's fileName, in file order; it grows one file at a
     * time while parsing.
     */
    private val _trackPoints = MutableStateFlow<List<List<TrackPointEntity>>>(emptyList())
    val trackPoints  = _trackPoints.asStateFlow()

    /**
     * Raw (accumulated metres, altitude) pairs; private, and read only as the fallback for the
     * smoothed curve.
     */
    private val _altitudeHistory = MutableStateFlow<List<Pair<Float, Float>>>(emptyList())

    /**
     * Chart series of (accumulated metres, smoothed altitude); it equals the raw series when there
     * are fewer than 5 points.
     */
    private val _smoothedAltitudeHistory = MutableStateFlow<List<Pair<Float, Float>>>(emptyList())
    val smoothedAltitudeHistory = _smoothedAltitudeHistory.asStateFlow()

    // 爬坡区间列表
    private val _climbSegments = MutableStateFlow<List<ClimbSegment>>(emptyList())
    /**
     * Written first from raw slopes, then overwritten from smoothed slopes whenever smoothing
     * runs.
     */
    val climbSegments = _climbSegments.asStateFlow()

    // 平滑统计数据
    private val _smoothedStats = MutableStateFlow<SmoothedStatistics?>(null)
    /**
     * Stays null until smoothing runs, so tracks with fewer than 5 points never get statistics.
     */
    val smoothedStats = _smoothedStats.asStateFlow()

    // 当前位置数据
    val currentLocate = LocationDataManager.currentLocate

    fun loadTrack(trackId: String) {
        viewModelScope.launch {
            setIsLoading(true)
            try {
                // 加载轨迹
                val track = trackRepository.getTrackById(UUID.fromString(trackId))
                // A missing track makes !! throw NullPointerException, which the catch turns into
                // the error message.
                _trackEntity.value = track!!
                // Parsing starts in its own coroutine, so this call returns before any file is
                // read.
                parseGpxFiles(trackEntity.value.fileName)

            } catch (e: Exception) {
                _errorMessage.value = "加载轨迹失败: ${e.message}"
            } finally{
                // Clears the loading flag whether the lookup succeeded or failed; it does not wait
                // for the parsing coroutine.
                if (isLoading.value) setIsLoading(false)
            }
        }
    }

    private fun parseGpxFiles(fileName: String) {
        viewModelScope.launch (Dispatchers.IO){
            try {
                val tempTrackPoints = mutableListOf<List<TrackPointEntity>>()

                // Each comma-separated name is one file and becomes one segment; for example "a,b"
                // yields two segments.
                fileName.split(",").forEach{
                    val trackPoint = withContext(Dispatchers.IO) {GpxUtils.readItpToTrackPoint(it)}
                    tempTrackPoints.add(trackPoint)
                    // Appending per file lets observers show segments as they load, while the
                    // local list keeps the full set for the calculations below.
                    _trackPoints.update {
                        it + listOf(trackPoint)
                    }
                }
                // Must run before the smoothing pass, which copies _altitudeHistory when there are
                // too few points and overwrites the climb segments.
                calculateAltitudeHistory(tempTrackPoints)
                calculateSmoothedAltitudeData(tempTrackPoints)
            } catch (e: Exception) {
                // A failure in any file stops the loop; segments already published stay in
                // trackPoints.
                _errorMessage.value = "加载轨迹失败: ${e.message}"
            }

        }

    }

    /**
     * 计算处理后的海拔数据（全球统一算法）
     */
    private suspend fun calculateSmoothedAltitudeData(trackSegments: List<List<TrackPointEntity>>) = withContext(Dispatchers.IO) {
        // 1. 先将所有轨迹点展开为列表，以便处理
        val gpxPoints = mutableListOf<SmoothedPoint>()
        var lastPoint: TrackPointEntity? = null

        for (segment in trackSegments) {
            for (point in segment) {
                // All segments are flattened into one sequence, so smoothing and distances run
                // across segment boundaries. Missing or unparsable altitude becomes 0.0, speed and
                // bearing become 0, and slope may stay null.
                gpxPoints.add(SmoothedPoint(
                    longitude = point.longitude,
                    latitude = point.latitude,
                    timestamp = point.timestamp!!,
                    altitude = point.altitude?.toDoubleOrNull() ?: 0.0,
                    speed = point.speed?.toFloatOrNull() ?: 0f,
                    slope = point.slope?.toDoubleOrNull(),
                    bearing = point.bearing?.toFloatOrNull() ?: 0f
                ))
                lastPoint = point
            }
        }

        // With 4 or fewer points, the smoothed curve is the raw one, and the stats and climb
        // segments are left as they were.
        if (gpxPoints.size < 5) { // 数据点太少，不进行平滑
            _smoothedAltitudeHistory.value = _altitudeHistory.value
            return@withContext
        }

        // 2. 提取原始高度数据用于平滑
        val rawAltitudes = gpxPoints.map { it.altitude }.toDoubleArray()

        // 3. 应用多阶段平滑算法 (使用强度 AGGRESSIVE)
        val smoothedAltitudes = multiStageSmoothing(rawAltitudes, SmoothStrength.AGGRESSIVE)

        // 4. 将平滑后的高度更新到点数据中
        gpxPoints.forEachIndexed { index, point ->
            point.altitude = smoothedAltitudes[index]
        }

        // 5. 基于平滑后的高度重新计算坡度（算法一致性的关键）
        recalculateSlopes(gpxPoints)

        // 6. 计算平滑后的统计数据
        val stats = calculateSmoothedStatistics(gpxPoints)
        // Steps 4 and 5 mutated the points in place, so these stats see smoothed altitudes; for
        // example, altitudes 100, 110, 105 give 10 m climb and 5 m descent.
        _smoothedStats.value = stats

        // 7. 生成平滑后的高度曲线数据点 (累积距离, 高度)
        val smoothedHistory = mutableListOf<Pair<Float, Float>>()
        var accumulatedDistance = 0.0
        var previousSmoothedPoint: SmoothedPoint? = null

        gpxPoints.forEach { point ->
            if (previousSmoothedPoint != null) {
                // Uses Location.distanceBetween, while the raw curve uses the haversine helper, so
                // the two x axes can differ slightly.
                val distance = calculateDistanceBetweenPoints(previousSmoothedPoint!!, point)
                accumulatedDistance += distance
            }
            smoothedHistory.add(Pair(accumulatedDistance.toFloat(), point.altitude.toFloat()))
            previousSmoothedPoint = point
        }

        _smoothedAltitudeHistory.value = smoothedHistory

        // 8. 基于平滑后的数据重新识别爬坡区间
        val smoothedSlopeValues = gpxPoints.map { it.slope?.toFloat() ?: 0f }
        // The first point's null slope counts as 0; this call replaces the segments found from the
        // raw data.
        identifyClimbSegments(smoothedHistory, smoothedSlopeValues)
    }

    /**
     * 计算平滑后的统计数据
     */
    private fun calculateSmoothedStatistics(points: List<SmoothedPoint>): SmoothedStatistics {
        // Empty input gives zero totals and null extremes; no other path returns null extremes.
        if (points.isEmpty()) return SmoothedStatistics(0.0, 0.0, null, null)

        var totalClimb = 0.0
        var totalDecrease = 0.0
        var maxAltitude = points[0].altitude
        var minAltitude = points[0].altitude

        for (i in 1 until points.size) {
            val prev = points[i - 1]
            val curr = points[i]
            val altitudeDiff = curr.altitude - prev.altitude

            // Every rise and every drop between neighbours is summed with no threshold, so any
            // wiggle left after smoothing still counts.
            if (altitudeDiff > 0) totalClimb += altitudeDiff
            else if (altitudeDiff < 0) totalDecrease -= altitudeDiff

            if (curr.altitude > maxAltitude) maxAltitude = curr.altitude
            if (curr.altitude < minAltitude) minAltitude = curr.altitude
        }

        return SmoothedStatistics(totalClimb, totalDecrease, maxAltitude, minAltitude)
    }

    /**
     * 多阶段平滑算法，带平滑强度参数
     */
    private fun multiStageSmoothing(altitudes: DoubleArray, strength: SmoothStrength = SmoothStrength.STRONG): DoubleArray {
        // 根据强度调整参数
        val sigma = when (strength) {
            SmoothStrength.LIGHT -> 2.0
            SmoothStrength.NORMAL -> 5.0
            SmoothStrength.STRONG -> 10.0
            // AGGRESSIVE, the value passed by the only caller, gives sigma 20; sigma is measured
            // in samples, not metres.
            SmoothStrength.AGGRESSIVE -> 20.0
            SmoothStrength.ULTRA -> 40.0
            SmoothStrength.EXTREME -> 80.0
        }

        // 第一阶段：自适应高斯平滑
        val gaussianSmoothed = gaussianFilter(altitudes, sigma)

        // 检测极值点
        val maxIndex = altitudes.indices.maxByOrNull { altitudes[it] } ?: 0
        // Extremes are located on the unsmoothed data; on ties, the first index wins.
        val minIndex = altitudes.indices.minByOrNull { altitudes[it] } ?: 0

        // 保持最高点和最低点的真实性
        val isMaxPoint = gaussianSmoothed[maxIndex] >= gaussianSmoothed[maxOf(0, maxIndex - 1)] &&
                gaussianSmoothed[maxIndex] >= gaussianSmoothed[minOf(gaussianSmoothed.size - 1, maxIndex + 1)]

        val isMinPoint = gaussianSmoothed[minIndex] <= gaussianSmoothed[maxOf(0, minIndex - 1)] &&
                gaussianSmoothed[minIndex] <= gaussianSmoothed[minOf(gaussianSmoothed.size - 1, minIndex + 1)]

        // 如果极值点被过度平滑，进行局部增强
        val enhanced = gaussianSmoothed.copyOf()
        // 根据数据长度动态调整增强范围
        val enhancementRadius = (altitudes.size / 10).coerceIn(20, 150) // 默认10%

        // Enhancement runs only when the smoothed curve no longer has a local maximum at the raw
        // maximum's index, with neighbours clamped at the ends; the minimum is handled the same
        // way.
        if (!isMaxPoint) {
            // The radius is a tenth of the length clamped to 20..150: 100 points give 20, 500 give
            // 50, 3000 give 150.
            enhanceLocalPeak(enhanced, maxIndex, altitudes[maxIndex], enhancementRadius)
        }
        if (!isMinPoint) {
            enhanceLocalValley(enhanced, minIndex, altitudes[minIndex], enhancementRadius)
        }

        return enhanced
    }

    /**
     * 增强局部峰值
     */
    private fun enhanceLocalPeak(data: DoubleArray, peakIndex: Int, originalPeak: Double, radius: Int) {
        // Moves the smoothed peak halfway back toward the raw value: raw 120 and smoothed 100 give
        // a factor of 10, so the peak becomes 110.
        val peakValue = data[peakIndex]
        val enhancementFactor = (originalPeak + peakValue) / 2.0 - peakValue // 回升一半

        for (i in maxOf(0, peakIndex - radius)..minOf(data.size - 1, peakIndex + radius)) {
            // Gaussian taper with sigma radius/3: the full shift applies at the peak, about 1%
            // (exp(-4.5)) at the edge of the radius.
            data[i] += enhancementFactor * exp(-(abs(i - peakIndex) * abs(i - peakIndex)).toDouble() / (2 * (radius / 3.0) * (radius / 3.0)))
        }
    }

    /**
     * 增强局部谷值
     */
    private fun enhanceLocalValley(data: DoubleArray, valleyIndex: Int, originalValley: Double, radius: Int) {
        val valleyValue = data[valleyIndex]
        // Same as the peak case but with a negative factor: raw 80 and smoothed 90 give -5,
        // lowering the valley to 85.
        val enhancementFactor = (originalValley + valleyValue) / 2.0 - valleyValue

        for (i in maxOf(0, valleyIndex - radius)..minOf(data.size - 1, valleyIndex + radius)) {
            data[i] += enhancementFactor * exp(-(abs(i - valleyIndex) * abs(i - valleyIndex)).toDouble() / (2 * (radius / 3.0) * (radius / 3.0)))
        }
    }

    /**
     * 高斯滤波器
     */
    private fun gaussianFilter(data: DoubleArray, sigma: Double): DoubleArray {
        // Inputs with fewer than 3 samples are returned as the same array, unfiltered.
        if (data.size < 3) return data

        // The radius is 3·sigma clamped to 2..max(2, size/4), and the length is 2r+1. Sigma 20
        // with 100 points gives r=25 (51 taps); with 1000 points it gives r=60 (121 taps).
        val kernel = DoubleArray((3 * sigma).toInt().coerceIn(2, maxOf(2, data.size / 4)) * 2 + 1)
        val kernelRadius = kernel.size / 2
        var sum = 0.0

        for (i in -kernelRadius..kernelRadius) {
            val value = exp(-(i * i) / (2 * sigma * sigma))
            kernel[i + kernelRadius] = value
            sum += value
        }

        // 归一化
        for (i in kernel.indices) {
            // Normalising makes the weights sum to 1, so a flat profile keeps its altitude.
            kernel[i] /= sum
        }

        val result = DoubleArray(data.size)
        for (i in data.indices) {
            var value = 0.0
            for (j in -kernelRadius..kernelRadius) {
                // Clamping reuses the first or last sample beyond the ends, so the edges are not
                // pulled toward zero.
                val index = (i + j).coerceIn(0, data.size - 1)
                value += data[index] * kernel[j + kernelRadius]
            }
            result[i] = value
        }

        return result
    }

    /**
     * 基于平滑后的高度重新计算坡度，保证算法一致性
     */
    private fun recalculateSlopes(points: List<SmoothedPoint>) {
        // Slopes are percent grades from the smoothed altitudes; the first point gets null, which
        // the caller reads as 0.
        if (points.size < 2) return

        // 计算第一个点
        points[0].slope = null

        // 计算中间点
        for (i in 1 until points.size - 1) {
            val prev = points[i - 1]
            val curr = points[i]
            val next = points[i + 1]

            // Each side's grade is weighted by the other side's distance, so the shorter gap
            // dominates: dist1 10, dist2 30 and grades 5 and 1 give (5·30+1·10)/40 = 4%.
            val dist1 = calculateDistanceBetweenPoints(prev, curr)
            val dist2 = calculateDistanceBetweenPoints(curr, next)

            // Zero-distance steps, such as repeated coordinates, count as flat instead of dividing
            // by zero.
            val grade1 = if (dist1 > 0) ((curr.altitude - prev.altitude) / dist1) * 100 else 0.0
            val grade2 = if (dist2 > 0) ((next.altitude - curr.altitude) / dist2) * 100 else 0.0

            // 使用加权平均平滑坡度变化，避免突变
            curr.slope = if (dist1 + dist2 > 0) {
                (grade1 * dist2 + grade2 * dist1) / (dist1 + dist2)
            } else {
                grade1
            }
        }

        // 计算最后一个点
        val last = points.last()
        val secondLast = points[points.size - 2]
        val dist = calculateDistanceBetweenPoints(secondLast, last)
        // The last point uses only its backward grade.
        last.slope = if (dist > 0) ((last.altitude - secondLast.altitude) / dist) * 100 else 0.0
    }



    // 辅助函数：计算两点之间的距离
    private fun calculateDistanceBetweenPoints(p1: SmoothedPoint, p2: SmoothedPoint): Double {
        val result = FloatArray(1)
        // distanceBetween writes the distance in metres into result[0].
        Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, result)
        return result[0].toDouble()
    }

    /**
     * previousPoint is not reset per segment, so the gap between the end of one file and the start
     * of the next adds to the distance axis.
     */
    private fun calculateAltitudeHistory(trackSegments: List<List<TrackPointEntity>>) {
        val altitudePoints = mutableListOf<Pair<Float, Float>>()
        val slopeValues = mutableListOf<Float>()

        var accumulatedDistance = 0.0
        var previousPoint: TrackPointEntity? = null

        trackSegments.forEach { segment ->
            segment.forEach { point ->
                // 计算累积距离（X轴）
                val distance = if (previousPoint != null) {
                    calculateDistance(
                        previousPoint!!.latitude, previousPoint!!.longitude,
                        point.latitude, point.longitude
                    )
                } else 0.0
                accumulatedDistance += distance

                // 获取海拔（Y轴）
                val altitude = point.altitude?.toFloatOrNull() ?: 0f
                altitudePoints.add(Pair(accumulatedDistance.toFloat(), altitude))

                // 计算坡度（用于识别爬坡区间）
                val slope = if (previousPoint != null && distance > 0) {
                    val altDiff = (point.altitude?.toFloatOrNull() ?: 0f) -
                            (previousPoint!!.altitude?.toFloatOrNull() ?: 0f)
                    ((altDiff / distance) * 100).toFloat() // 百分比坡度
                } else {
                    0f
                }
                // slopeValues[i] is the grade from point i-1 to point i, and is 0 for the first
                // point and for zero-length steps; a 10 m rise over 200 m gives 5.
                slopeValues.add(slope)

                previousPoint = point
            }
        }

        _altitudeHistory.value = altitudePoints

        // 识别爬坡区间
        identifyClimbSegments(altitudePoints, slopeValues)
    }

    /**
     * 识别爬坡区间
     */
    private fun identifyClimbSegments(
        altitudePoints: List<Pair<Float, Float>>,
        slopeValues: List<Float>
    ) {
        // With fewer than 3 points, the previously published segment list stays in place.
        if (altitudePoints.size < 3) return

        val climbSegments = mutableListOf<ClimbSegment>()
        var i = 0

        // A climb starts at a slope of at least 3% and continues while the slope stays above 1%,
        // so easing to between 1% and 3% does not end it.
        while (i < altitudePoints.size - 1) {
            // 检查是否开始爬坡
            if ((slopeValues.getOrNull(i) ?: 0f) >= 3f) {
                val segmentStartIndex = i
                var segmentEndIndex = i
                var totalClimb = 0f

                // 向前寻找爬坡区间的结束点
                while (segmentEndIndex < altitudePoints.size - 1 &&
                    (slopeValues.getOrNull(segmentEndIndex) ?: 0f) > 1f) {

                    // 累加海拔爬升
                    val altDiff = altitudePoints[segmentEndIndex + 1].second -
                            altitudePoints[segmentEndIndex].second
                    // Only rises add to the gain; short descents inside a climb are ignored rather
                    // than subtracted.
                    if (altDiff > 0) totalClimb += altDiff

                    segmentEndIndex++
                }

                // 计算爬坡区间长度和平均坡度
                val segmentLength = altitudePoints[segmentEndIndex].first -
                        altitudePoints[segmentStartIndex].first

                // 只保留较长的爬坡区间（至少500米）
                if (segmentLength >= 500f && totalClimb >= 20f) {
                    // Kept segments also need at least 20 m of gain. Example: 50 m gain over 1000
                    // m gives avgSlope 5 and score 50·5^1.5/100 ≈ 5.6, which fromScore maps to a
                    // category.
                    val avgSlope = (totalClimb / segmentLength) * 100
                    val climbScore = (totalClimb * avgSlope.toDouble().pow(1.5) / 100).toFloat()

                    val category = ClimbCategory.fromScore(climbScore)

                    // 只记录有效等级的爬坡
                    if (category != ClimbCategory.NONE) {
                        climbSegments.add(
                            ClimbSegment(
                                startIndex = segmentStartIndex,
                                endIndex = segmentEndIndex,
                                startDistance = altitudePoints[segmentStartIndex].first,
                                endDistance = altitudePoints[segmentEndIndex].first,
                                elevationGain = totalClimb,
                                averageGradient = avgSlope,
                                category = category
                            )
                        )
                    }
                }

                // Scanning resumes after the segment end whether or not the segment was kept, so
                // segments never overlap.
                i = segmentEndIndex + 1
            } else {
                i++
            }
        }

        // Replaces the published list rather than appending to it.
        _climbSegments.value = climbSegments

    }

    /**
     * 计算两点之间的距离（米）
     */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Haversine on a spherical earth: 0.001 degree of latitude gives about 111 m.
        val R = 6371000.0 // 地球半径（米）
        val phi1 = Math.toRadians(lat1)
        val phi2 = Math.toRadians(lat2)
        val deltaPhi = Math.toRadians(lat2 - lat1)
        val deltaLambda = Math.toRadians(lon2 - lon1)

        val a = sin(deltaPhi / 2) * sin(deltaPhi / 2) +
                cos(phi1) * cos(phi2) *
                sin(deltaLambda / 2) * sin(deltaLambda / 2)

        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return R * c
    }

    /**
     * Persists first, then publishes, so the flow changes only after updateTrack returns; both the
     * name and the motion type are replaced.
     */
    fun renameSelectedTracks(newName: String, motionType: Int) {
        viewModelScope.launch {
            val trackEntity = _trackEntity.value.copy(motionType = motionType, trackName = newName)
            trackRepository.updateTrack(trackEntity)
            _trackEntity.value = trackEntity

        }
    }

    fun toggleLockState() {
        viewModelScope.launch {
            val current = _trackEntity.value
            // Flips locked on a copy of the current entity, then saves it and publishes it in the
            // same order as a rename.
            val trackEntity = current.copy(locked = !current.locked)
            trackRepository.updateTrack(trackEntity)
            _trackEntity.value = trackEntity
        }
    }

    // 平滑统计数据类
    data class SmoothedStatistics(
        val totalClimb: Double,
        val totalDecrease: Double,
        val maxAltitude: Double?,
        val minAltitude: Double?
    )
}

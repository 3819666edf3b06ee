/*
 * Turns a stream of Android Location fixes into a recorded track and keeps running totals in a
 * TrackData flow. recordeCurrentLocation screens each fix by provider, accuracy and implied speed,
 * then feeds accepted points into a segment window, a sliding window bounded by distance, and the
 * pending list currentLocations. The sliding window supplies per-point slope and running distance.
 * Each time the segment's distance reaches distanceGate, its statistics are merged into the track,
 * the pending points are appended to a file named after the track id, and all but the last point
 * are dropped. Callers must call setAppSettings before feeding points, and use setCurrentMotion to
 * choose gates and speed limits; init starts a fresh recording only while giveUp is true.
 */
package cn.galvadex.aviewer.utils.location

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Parcel
import android.util.Base64
import android.util.Log
import androidx.core.content.edit
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.modules.settings.AppSettings
import cn.galvadex.aviewer.utils.MotionType
import cn.galvadex.aviewer.utils.SvgTrackCreator
import java.io.File
import java.util.UUID
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * All recording state lives in this singleton's fields, so there is one set of windows, counters
 * and totals at a time, shared by every caller.
 */
object GpxUtils {
    val currentLocate: StateFlow<CurrentLocate> = LocationData.currentLocate
    /**
     * Points collected since the last save; each save writes them all and then clears the list.
     * Virtual points are added here only, so they reach the file but not the segment or sliding
     * windows.
     */
    val currentLocations: MutableList<CurrentLocate> = mutableListOf()
    private lateinit var _settings: AppSettings
    private var _pointCount = 0
    private var _lastTime = 0L
    private var _recordAtOnce = false
    /**
     * Uses the IO dispatcher with a SupervisorJob, so a failed SVG job does not cancel the scope
     * for later saves.
     */
    private var coroutineScope: CoroutineScope? = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var _startRecord: Boolean = false
    private var _startLocate: CurrentLocate? = null
    /**
     * Once set to true it stays true until init, so the 1000 m test against the start point passes
     * only once per recording.
     */
    private var _farToStart: Boolean = false
    /**
     * The point before the segment's last point, kept across retainLast so the straight-line test
     * still has three points when the segment holds one.
     */
    private var _directPoint: CurrentLocate? = null
    /**
     * Used both as the segment distance that triggers a save and as the length limit of the
     * sliding window. setCurrentMotion overwrites it.
     */
    var distanceGate = 50.0
    private val _segmentWindow = SegmentWindow(0.6f)
    private val _slideWindow: MutableList<CurrentLocate> = mutableListOf()
    /**
     * Sum of distanceToPrevious over the points in _slideWindow, kept in step as points enter and
     * leave.
     */
    private var _slideWindowDistance: Double = 0.0

    // 只读的 trackData 对外暴露
    private val _giveUp = MutableStateFlow(true)
    val giveUp = _giveUp.asStateFlow()
    private var _trackData = MutableStateFlow(TrackData())
    val trackData = _trackData.asStateFlow()

    private val _trackId = MutableStateFlow(UUID.randomUUID())

    var lastLabelTimeStam = 0L

    /**
     * Resets every window, counter and flag for a new recording. While giveUp is false it returns
     * at once and leaves all state untouched, so an unfinished recording is never wiped by
     * accident.
     */
    fun init() {
        if (!_giveUp.value) {
            return
        }
        _segmentWindow.init()
        currentLocations.clear()
        _slideWindow.clear()
        _slideWindowDistance = 0.0
        _pointCount = 0
        _trackData.value = TrackData((1..1000).random())
        _trackId.value = UUID.randomUUID()
        lastLabelTimeStam = 0L
        _lastTime = 0L
        _recordAtOnce = false
        _startRecord = false
        _directPoint = null
        _startLocate = null
        _farToStart = false
        // Drift state is cleared too; otherwise the first fix of the new recording would be judged
        // against the last fix of the old one.
        _driftWindow.clear()
        _consecutiveDriftCount = 0
        _currentMaxReasonableSpeed = DEFAULT_MAX_SPEED
    }

    // 设置appsetting引用。
    fun setAppSettings(settings: AppSettings) {
        _settings = settings
    }

    /*
    * 保存和恢复激活状态
    **/
    fun saveState(context: Context) {
        // Only the track id is persisted. Totals and windows are not, so after restoreState later
        // saves append to that id's existing file.
        val state = Bundle().apply {
            putString("trackId", _trackId.value.toString())
        }
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        // Base64 turns the marshalled parcel bytes into a string, which SharedPreferences can
        // store.
        val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)

        val sharedPref = context.getSharedPreferences("GpxState", Context.MODE_PRIVATE)
        sharedPref.edit {
            putString("state", encoded)
        }
    }

    fun restoreState(context: Context) {
        val sharedPref = context.getSharedPreferences("GpxState", Context.MODE_PRIVATE)
        val encoded = sharedPref.getString("state", "")
        val state = if (encoded != null) {
            decodeBundle(encoded)
        } else {
            null
        }
        // If nothing decodes or no trackId is present, the current id is left as it is.
        if (state != null) {
            val trackId: String? = state.getString("trackId")
            if (trackId != null) {
                _trackId.value = UUID.fromString(trackId)
            }
        }
    }
    /*
    * 保存和恢复激活状态结束。
    * */

    private fun decodeBundle(encoded: String): Bundle {
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the read position at the end of the data, and createFromParcel reads
        // from the current position, so the rewind must come first.
        parcel.setDataPosition(0)

        val state = Bundle.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        return state
    }

    // 当前运动名称
    private var _currentMotionName = MutableStateFlow("")
    val currentMotionName = _currentMotionName.asStateFlow()
    fun setCurrentMotion(motionName: String, motionType: Int) {
        _currentMotionName.value = motionName
        _currentMotionType.value = motionType
        // The type id picks the save threshold: for example, type 2 saves every 2000 m, type 9
        // every 100 m, and an id outside these lists every 50 m.
        distanceGate = when (motionType) {
            1, 3, 5, 6 -> 500.0
            2, 4, 10 -> 2000.0
            9 -> 100.0
            else -> 50.0
        }
        val motionTypeEnum = MotionType.fromId(motionType)
        // Types missing from the map, or ids that fromId does not resolve, fall back to 100 m/s.
        _currentMaxReasonableSpeed = MAX_REASONABLE_SPEED_BY_MOTION[motionTypeEnum] ?: DEFAULT_MAX_SPEED

        // 清理防漂移缓冲区
        _driftWindow.clear()
        _consecutiveDriftCount = 0
        // The segment window falls back to HIKING when the id does not map to a MotionType.
        _segmentWindow.motionType = motionTypeEnum ?: MotionType.HIKING
    }

    // 当前运动类型id
    private var _currentMotionType = MutableStateFlow(0)
    val currentMotionType = _currentMotionType.asStateFlow()

    // setter
    fun setTrackID(uuid: UUID) {
        // Later saves and SVG jobs use this id, so they write to the new id's file.
        _trackId.value = uuid
    }

    // 读取itp数据。
    fun readItpToTrackPoint(fileName: String): List<TrackPointEntity> {
        // Reads the comma-separated lines written by saveGpsData, whose fields are longitude,
        // latitude, time, altitude, speed, slope and bearing. A missing file gives an empty list.
        val file = File(FilePathConfig.gpsFilePath, fileName)
        if (!file.exists()) {
            return emptyList()
        }

        val result = mutableListOf<TrackPointEntity>()
        try {
            file.bufferedReader().use { reader ->
                reader.forEachLine { line ->
                    if (line.isEmpty()) {
                        return@forEachLine
                    }
                    val values = line.split(",")
                    // Lines with fewer than seven fields are skipped silently.
                    if (values.size < 7) {
                        return@forEachLine
                    }
                    val lon = values.getOrNull(0)?.toDouble()
                    val lat = values.getOrNull(1)?.toDouble()
                    val timeVal = values.getOrNull(2)?.toLong()
                    val alti = values.getOrNull(3)
                    val speed = values.getOrNull(4)
                    val slope = values.getOrNull(5)
                    val bear = values.getOrNull(6)
                    if (lon == null || lat == null) {
                        Log.w(SysConfig.TAG, "ParseGPX Invalid GPX line: $line")
                        return@forEachLine
                    }
                    // The constructor takes latitude before longitude, which is the reverse of the
                    // file order. Altitude, speed, slope and bearing are passed as the raw text
                    // fields.
                    result.add(TrackPointEntity(lat, lon, timeVal, alti, speed, slope, bear))
                }
            }
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "GpxUtils Failed to read itp file: $fileName, Error: ${e.message}", e)
        }

        return result
    }

    // 直接记录当前位置，只执行一次
    fun recordeCurrentLocationAtOnce(locate: CurrentLocate) {
        // Runs at most once per recording, because only init clears _recordAtOnce. The point goes
        // straight into the lists without the drift, warm-up or start checks.
        if (!_recordAtOnce) {
            _recordAtOnce = true
            // With _startRecord already true, later points skip the 2-second restart check.
            // _recordAtOnce also turns off the ignore-nearby-points rule in
            // recordeCurrentLocation.
            _startRecord = true
            addToList(locate)
        }
    }

    // ========== 防漂移机制核心常量 ==========
    private const val INSTANT_DRIFT_THRESHOLD = 50.0       // 50米/秒（180km/h），瞬时漂移判定
    private const val ABSOLUTE_MAX_SPEED = 400.0           // 绝对物理上限 m/s
    private const val DEFAULT_MAX_SPEED = 100.0            // 默认最大合理速度 m/s
    private const val MAX_SINGLE_DISTANCE = 1000.0         // 长时间间隔后单点最大漂移距离
    private const val MAX_TIME_INTERVAL_MS = 30000L        // 30秒无新点后首个点阈值放宽
    private const val MIN_TIME_INTERVAL_MS = 500L          // 最小时间间隔500ms
    private const val DRIFT_WINDOW_SIZE = 3                // 防漂移缓冲区大小

    // 各运动类型最大合理速度 (m/s)
    private val MAX_REASONABLE_SPEED_BY_MOTION = mapOf(
        MotionType.TRAIN to 100.0,  // 磁悬浮 360km/h
        MotionType.PLANE to 300.0,  // 飞机 1080km/h
        MotionType.BUS to 40.0,     // 巴士 144km/h
        MotionType.SHIP to 30.0,    // 轮船 108km/h
        MotionType.JEEP to 50.0,    // 越野 180km/h
        MotionType.MOTO to 60.0,    // 摩托 216km/h
        MotionType.BIKE to 25.0,    // 自行车 90km/h
        MotionType.HIKING to 8.0,   // 徒步
        MotionType.RUN to 12.0,     // 跑步
        MotionType.SKI to 50.0      // 滑雪 180km/h
    )

    // 防漂移缓冲区
    private val _driftWindow = mutableListOf<CurrentLocate>()
    private var _consecutiveDriftCount = 0
    private const val MAX_CONSECUTIVE_DRIFT = 2
    private var _currentMaxReasonableSpeed = DEFAULT_MAX_SPEED

    /**
     * 瞬时漂移检测 - 完全通过瞬时速度判断
     */
    private fun isDriftPoint(current: CurrentLocate): Boolean {
        // The first fix, or any fix after the window was cleared, is accepted without comparison.
        if (_driftWindow.isEmpty()) return false

        val last = _driftWindow.last()

        // 计算时间和距离
        val timeInterval = current.location.time - last.location.time
        val distance = LocationUtils.calculateDistance(last.location, current.location)

        // 防止除零
        val speed = if (timeInterval > 0) {
            distance / (timeInterval / 1000.0)
        } else {
            Double.MAX_VALUE
        }

        // 绝对上限：超过物理上限必为漂移
        if (speed > ABSOLUTE_MAX_SPEED) return true

        // 瞬时漂移：超过合理速度阈值 (50 m/s ≈ 180 km/h 与当前运动类型上限中的较大者) 且距离突变
        if (speed > maxOf(INSTANT_DRIFT_THRESHOLD, _currentMaxReasonableSpeed)) {
            _consecutiveDriftCount++
            // 首个突变点（距离小于5000米）放行，其余视为漂移
            return !(_consecutiveDriftCount == 1 && distance < 5000)
        }

        // 时间间隔过长（超过30秒没上传新点）
        if (timeInterval > MAX_TIME_INTERVAL_MS) {
            // 首个点：如果距离太远则认为是漂移并清空缓冲区，下一个点重新开始；否则清空缓冲区重置
            if (distance > MAX_SINGLE_DISTANCE) {
                _driftWindow.clear()
                _consecutiveDriftCount = 0
                return true
            }
            _driftWindow.clear()
            _consecutiveDriftCount = 0
            return false
        }

        // 超过当前运动类型最大合理速度
        if (speed > _currentMaxReasonableSpeed) {
            _consecutiveDriftCount++
            return _consecutiveDriftCount >= MAX_CONSECUTIVE_DRIFT
        }

        // 正常点，重置连续突变计数
        _consecutiveDriftCount = 0
        return false
    }

    /**
     * 更新防漂移缓冲区
     */
    private fun updateDriftWindow(current: CurrentLocate) {
        // Keeps the three most recent accepted fixes. isDriftPoint compares only against the last
        // of them.
        _driftWindow.add(current)
        if (_driftWindow.size > DRIFT_WINDOW_SIZE) {
            _driftWindow.removeAt(0)
        }
    }

    // 入口。
    fun recordeCurrentLocation(location: Location): CurrentLocate? {
        if (location.provider == "noProvider") {
            return null
        }
        if ( !isBelievable(location) && location.provider != "test_provider") {
            // 精度太差，不保存。测试环境中不用判断精度。
            return null
        }

        val currentLocate = CurrentLocate(location)

        // A rejected point never enters the drift window, so the next point is compared with the
        // last accepted one, unless the window was cleared.
        if (isDriftPoint(currentLocate)) {
            return null
        }

        updateDriftWindow(currentLocate)

        // Counts fixes that passed the drift check. While the count is 1 to 9 they only warm up
        // the drift window; the tenth accepted fix is the first to go further.
        _pointCount++
        if (_pointCount < 10) {
            // 暂时舍弃前10个点。
            return currentLocate
        }
        // With ignoreNearbyPoints on, points are dropped until one lies more than 1000 m from the
        // first point checked. After that the flag stays set until init() starts the next recording.
        if (!_recordAtOnce) {
            // 如果没有强制直接记录的话， 需要考虑 忽略接近起点的点。
            if (_settings.ignoreNearbyPoints && !_farToStart) {
                checkPointFarToStartPoint(currentLocate)
                if (!_farToStart) {
                    return currentLocate
                }
            }
        }
        // 初始化，把第一个点加进入，不计算距离高度。
        if (_segmentWindow.locations.isEmpty()) {
            addToList(currentLocate)
            return currentLocate
        }

        // 尚未开始记录时，与上一点时间间隔超过2秒或不递增，则重新开始。
        if (!_startRecord) {
            // Example: the last point at t=1000 and this one at t=2500 (gap 1500) lets recording
            // start. At t=3500 (gap 2500), or any t at or before 1000, everything is cleared and
            // this point becomes the new first point.
            if ( (currentLocate.location.time - currentLocations.last().location.time) > 2000
                    || (currentLocate.location.time - currentLocations.last().location.time) <= 0) {
                currentLocations.clear()
                _directPoint = null
                _segmentWindow.init()
                _slideWindow.clear()
                _driftWindow.clear()
                _consecutiveDriftCount = 0
                addToList(currentLocate)
                return currentLocate
            }
        }
        // From here on the restart check is skipped until init.
        _startRecord = true

        // 去开始记录运动数据。

        // 计算与历史点的距离，更新运动时间
        LocationUtils.calculateToPrevious(currentLocate, _segmentWindow.locations.last()) { timeDiffSeconds ->
            val timeDiff = timeDiffSeconds.toLong()
            if (!currentLocate.isStop && timeDiff > 0) {
                _trackData.value = _trackData.value.copy(
                    totalMotionSeconds = _trackData.value.totalMotionSeconds + timeDiff
                )
            }
        }

        // Stopped points enter no list and add no distance.
        if (currentLocate.isStop) {
            // 停止状态。
            return currentLocate
        }

        // Must run before addToList, so that the segment's last point is still the previous fix
        // and the interpolation runs from it to this one.
        checkIfNeedAddVirtualPoints(currentLocate)
        addToList(currentLocate) // 加到记录列表。滑动窗口列表。加入 判断 爬升/爬降的列表。

        calculateSlideWindow() // 滑动窗口计算数据。

        // For example, with a 500 m gate the save fires on the first point that brings the segment
        // to 500 m or more.
        if (_segmentWindow.totalDistance >= distanceGate) {
            // 阈值 计算用于 显示和 保存的数据。
            calculateAndSaveGpsData()
            // 保留最后一个点。
            retainLast()
        }

        return currentLocate
    }

    /**
     * The first call only records the start reference; later calls compare against it.
     */
    private fun checkPointFarToStartPoint(currentLocate: CurrentLocate) {
        if (_startLocate == null) {
            _startLocate = currentLocate
            return
        }
        if (!_farToStart) {
            _farToStart = LocationUtils.calculateDistance(_startLocate!!.location, currentLocate.location) > 1000
        }
    }

    /**
     * The same point object goes into all three lists, so a later slope change made through one
     * list shows in the others.
     */
    private fun addToList(currentLocate: CurrentLocate) {
        currentLocations.add(currentLocate)
        _segmentWindow.add(currentLocate)
        _slideWindow.add(currentLocate)
    }

    private fun checkIfNeedAddVirtualPoints(currentLocate: CurrentLocate) {
        // 只有在时间间隔足够大时才需要添加虚拟点
        val lastPoint = _segmentWindow.locations.last()
        val timeInterval = (currentLocate.location.time - lastPoint.location.time)

        // Gaps under 20 s never get virtual points.
        if (timeInterval >= 20000) { // 超过20秒
            // 检查是否三点在同一直线上。
            // _directPoint是 seg最倒数第二个点.
            if (_segmentWindow.locations.size >= 2) {
                // If the segment holds just the retained point, the _directPoint saved by
                // retainLast is used instead.
                _directPoint = _segmentWindow.locations[_segmentWindow.locations.size - 2]
            }
            if (_directPoint == null) {
                return
            }
            if (isApproximatelyStraightLine(_directPoint!!, lastPoint, currentLocate)) {
                // Example: a gap of 50000 ms gives 2 virtual points, at ratios 1/3 and 2/3 between
                // the last point and this one.
                val numberOfSegments = (timeInterval / 20000).toInt()  // 每20秒一个虚拟点
                for (i in 1..numberOfSegments) {
                    val virtualPoint = createVirtualPoint(lastPoint, currentLocate, i, numberOfSegments + 1)
                    if (virtualPoint != null) {
                        currentLocations.add(virtualPoint)
                    }
                }
            }
        }
    }

    /**
     * Converts positions to local metres, so that altitude can sit in the same vectors. The sine
     * of the angle between the two legs, |a×b|/(|a||b|), decides whether the three points lie on
     * one line.
     */
    private fun isApproximatelyStraightLine(point1: CurrentLocate, point2: CurrentLocate, point3: CurrentLocate): Boolean {
        // 经纬度差换算为米，与高度差单位一致
        val metersPerDegLat = 111320.0
        // A degree of longitude shrinks with cos(latitude); the middle point's latitude is used
        // for both legs.
        val metersPerDegLon = 111320.0 * cos(Math.toRadians(point2.location.latitude))
        val vec12 = Triple(
                (point2.location.longitude - point1.location.longitude) * metersPerDegLon,
                (point2.location.latitude - point1.location.latitude) * metersPerDegLat,
                point2.location.altitude - point1.location.altitude  // 高度差代替时间差
        )
        val vec23 = Triple(
                (point3.location.longitude - point2.location.longitude) * metersPerDegLon,
                (point3.location.latitude - point2.location.latitude) * metersPerDegLat,
                point3.location.altitude - point2.location.altitude  // 高度差代替时间差
        )
        // 计算叉积
        val crossProduct = vec12.second * vec23.third - vec12.third * vec23.second to
                vec12.third * vec23.first - vec12.first * vec23.third to
                vec12.first * vec23.second - vec12.second * vec23.first
        // 计算向量的模
        val crossProductMagnitude = sqrt(crossProduct.first.first.pow(2.0) +
                crossProduct.first.second.pow(2.0) +
                crossProduct.second.pow(2.0))
        val vec12Magnitude = sqrt(vec12.first.pow(2.0) + vec12.second.pow(2.0) + vec12.third.pow(2.0))
        val vec23Magnitude = sqrt(vec23.first.pow(2.0) + vec23.second.pow(2.0) + vec23.third.pow(2.0))

        // A zero-length leg (two identical positions) has no direction, so no virtual points are
        // made.
        if (vec12Magnitude == 0.0 || vec23Magnitude == 0.0) {
            return false
        }

        val sinAngle = (crossProductMagnitude / (vec12Magnitude * vec23Magnitude))
        // sin(3°) is about 0.0523. Example: legs at 2° to each other give about 0.035, which
        // counts as straight.
        return sinAngle < sin(Math.toRadians(3.0)) // sin(3度)
    }

    /**
     * Linearly interpolates position, altitude and time between two real points at
     * index/totalPoints.
     */
    private fun createVirtualPoint(startPoint: CurrentLocate, endPoint: CurrentLocate, index: Int, totalPoints: Int): CurrentLocate? {
        if (totalPoints <= 1) return null // 防止 NaN

        // Example: index 1 of 3 with times 0 and 50000 gives ratio 0.333 and a time of 16666 after
        // the start.
        val ratio = index.toDouble() / totalPoints
        // 根据比例计算虚拟点位置
        val virtualLongitude = startPoint.location.longitude + (endPoint.location.longitude - startPoint.location.longitude) * ratio
        val virtualLatitude = startPoint.location.latitude + (endPoint.location.latitude - startPoint.location.latitude) * ratio
        val virtualAltitude = startPoint.location.altitude + (endPoint.location.altitude - startPoint.location.altitude) * ratio
        val virtualTimestamp = startPoint.location.time + ((endPoint.location.time - startPoint.location.time) * ratio).toLong()

        // The speed set here is the average over the whole gap between the two real points, so
        // every virtual point in the gap gets the same speed.
        val virtualLocation = Location("virtual").apply {
            longitude = virtualLongitude
            latitude = virtualLatitude
            altitude = virtualAltitude
            time = virtualTimestamp
            // 起止两点间的平均速度
            speed = if (endPoint.location.time - startPoint.location.time > 0) {
                (LocationUtils.calculateDistance(startPoint.location, endPoint.location) /
                        ((endPoint.location.time - startPoint.location.time) / 1000.0)).toFloat()
            } else {
                0f
            }
            // 使用我们自己的方向计算方法
            bearing = LocationUtils.calculateBearing(
                startPoint.location.latitude,
                startPoint.location.longitude,
                endPoint.location.latitude,
                endPoint.location.longitude
            ).toFloat()
        }

        return CurrentLocate(virtualLocation, isStop = false).apply {
            // 计算与前一个点的距离
            // 虚拟点的距离计算应该基于前一个点而不是起始点
            val previousPoint = if (index == 1) startPoint else currentLocations.last()
            distanceToPrevious = LocationUtils.calculateDistance(previousPoint.location, virtualLocation)
        }
    }

    // 计算斜率，海拔差等数据
    fun calculateAndSaveGpsData() {
        // Statistics must be computed first, because the merge reads the segment's climb, descent,
        // extremes and slope.
        _segmentWindow.calculateStatistics()
        // 数据合并
        dataMerger()
        // 保存到文件。
        saveGpsData()
        // 标记已保存。
        _trackData.value.isSaved = true
    }

    private fun dataMerger() {
        // These fields are assigned on the current TrackData instance, so they do not by
        // themselves make the StateFlow emit. The copy in updateAverageSpeed is what replaces the
        // value.
        _trackData.value.totalClimb = _trackData.value.totalClimb + _segmentWindow.climb
        _trackData.value.totalDecrease = _trackData.value.totalDecrease + _segmentWindow.descent
        // The whole segment distance is counted as climbing whenever the segment has any climb,
        // and as descending whenever it has any descent. A 500 m segment with 12 m up and 3 m down
        // adds 500 to both.
        _trackData.value.totalClimbDistance = if (_segmentWindow.climb > 0.0) {
            _trackData.value.totalClimbDistance + _segmentWindow.totalDistance
        } else {
            _trackData.value.totalClimbDistance
        }
        _trackData.value.totalDecreaseDistance = if (_segmentWindow.descent > 0.0) {
            _trackData.value.totalDecreaseDistance + _segmentWindow.totalDistance
        } else {
            _trackData.value.totalDecreaseDistance
        }

        // 给data添加极值数据
        val maxSpeedPoint: CurrentLocate = _segmentWindow.extremumSpeed.first
        // Each extreme is taken when none has been stored yet, or when the segment's value is
        // beyond the stored one.
        _trackData.value.maxSpeed.value?.let {
            if(maxSpeedPoint.location.speed.toDouble() > it) {
                _trackData.value.maxSpeed.update(_segmentWindow.extremumSpeed.first.location.speed.toDouble(), maxSpeedPoint.location)
            }
        } ?: _trackData.value.maxSpeed.update(_segmentWindow.extremumSpeed.first.location.speed.toDouble(), maxSpeedPoint.location)
        val minSpeedPoint: CurrentLocate = _segmentWindow.extremumSpeed.second
        _trackData.value.minSpeed.value?.let {
            if(minSpeedPoint.location.speed.toDouble() < it) {
                _trackData.value.minSpeed.update(_segmentWindow.extremumSpeed.second.location.speed.toDouble(), minSpeedPoint.location)
            }
        } ?: _trackData.value.minSpeed.update(_segmentWindow.extremumSpeed.second.location.speed.toDouble(), minSpeedPoint.location)

        // 同上，添加海拔数据
        val maxAltPoint: CurrentLocate = _segmentWindow.extremumAltitude.first
        _trackData.value.maxAltitude.value?.let {
            if(maxAltPoint.location.altitude > it) {
                _trackData.value.maxAltitude.update(_segmentWindow.extremumAltitude.first.location.altitude, maxAltPoint.location)
            }
        } ?: _trackData.value.maxAltitude.update(_segmentWindow.extremumAltitude.first.location.altitude, maxAltPoint.location)
        val minAltPoint: CurrentLocate = _segmentWindow.extremumAltitude.second
        _trackData.value.minAltitude.value?.let {
            if(minAltPoint.location.altitude < it) {
                _trackData.value.minAltitude.update(_segmentWindow.extremumAltitude.second.location.altitude, minAltPoint.location)
            }
        } ?: _trackData.value.minAltitude.update(_segmentWindow.extremumAltitude.second.location.altitude, minAltPoint.location)

        // Because this is an else-if, a segment updates at most one of the two slope records.
        // Example: slope 0.05 with no maxUpSlope yet is compared with 0.0, so it is stored at the
        // maximum-altitude point.
        if (_segmentWindow.slope > (_trackData.value.maxUpSlope.value ?: 0.0)) {
            _trackData.value.maxUpSlope.update(_segmentWindow.slope, _segmentWindow.extremumAltitude.first.location)
        } else if(_segmentWindow.slope < (_trackData.value.maxDownSlope.value ?: 0.0)) {
            _trackData.value.maxDownSlope.update(_segmentWindow.slope, _segmentWindow.extremumAltitude.second.location)
        }

        // 数据塞回当前位置数据列表。
        currentLocations.forEach {
            // Overwrites each pending point's slope from the sliding window with the segment
            // slope. This happens before saveGpsData, so the file stores the segment value.
            it.slope = _segmentWindow.slope
        }

        // 更新平均速度
        updateAverageSpeed()
    }

    private fun updateAverageSpeed() {
        // Both checks avoid dividing by zero. Example: 1500 m over 600 s gives 2.5 m/s.
        if (_trackData.value.totalMotionSeconds > 0 && _trackData.value.totalDistance > 0) {
            // totalDistance是米，totalMotionSeconds是秒；所以需要平均一秒速度是多少米。
            _trackData.value = _trackData.value.copy(
                averageSpeed = _trackData.value.totalDistance / _trackData.value.totalMotionSeconds
            )
        }
    }

    private fun saveGpsData() {
        // Writes one line per point, in the field order readItpToTrackPoint parses.
        val itpStr = currentLocations.joinToString(separator = "\n") { cl ->
            listOf(
                cl.location.longitude, cl.location.latitude, cl.location.time,
                cl.location.altitude, cl.location.speed, cl.slope, cl.location.bearing
            ).joinToString(separator = ",", postfix = "")
        }
        val file = File(FilePathConfig.gpsFilePath, _trackId.value.toString() + ".itp")
        // appendText creates the file on the first save and adds to it afterwards, so the file
        // grows one segment at a time.
        file.appendText("$itpStr\n")
        // The thumbnail is redrawn from the whole file after each save, off the caller's thread.
        coroutineScope?.launch {
            // 生成svg文件
            val trackSvg = SvgTrackCreator()
            trackSvg.createTrackSvg(_trackId.value.toString())
        }
    }

    private fun retainLast() {
        // 保留最后一个点。删除之前的。seg和当前位置列表。重新赋值。
        val last = currentLocations.last()
        if (_segmentWindow.locations.size >= 2) {
            // 保存倒数第二个点，供判断直线和添加虚拟点用。
            _directPoint = _segmentWindow.locations[_segmentWindow.locations.size - 2]
        }
        currentLocations.clear()
        _segmentWindow.init()
        _segmentWindow.add(last)
        // 清理防漂移缓冲区，保留最后一个点
        if (_driftWindow.isNotEmpty()) {
            // Keeping the newest accepted fix means the next fix is still checked for drift
            // against it, while the consecutive count starts again.
            val lastDrift = _driftWindow.last()
            _driftWindow.clear()
            _driftWindow.add(lastDrift)
        }
        _consecutiveDriftCount = 0
    }

    private fun calculateSlideWindow() {
        // 滑动窗口计算数据。
        val current = _slideWindow.last()
        _slideWindowDistance += current.distanceToPrevious
        checkSlideWindowDistance()
        if (_slideWindow.size < 2) {
            return
        }
        // 计算坡度
        val previous = _slideWindow.first()
        // The slope runs from the oldest point in the window to this one, over the window's
        // current distance.
        current.slope = LocationUtils.getHightDiffAndSlope(previous.location.altitude, current.location.altitude, _slideWindowDistance).first

        _trackData.value = _trackData.value.copy(
            totalDistance = _trackData.value.totalDistance + current.distanceToPrevious
        )
        updateAverageSpeed()
    }

    /**
     * Drops points from the front while the window is longer than distanceGate, keeping at least
     * two points. Example, gate 50: steps 10, 20, 25, 15 total 70; removing the first gives 60 and
     * the second gives 40, then trimming stops.
     */
    private fun checkSlideWindowDistance() {
        // 检查 滑动窗口的距离
        if (_slideWindowDistance > distanceGate && _slideWindow.size > 2) {
            val outData = _slideWindow.first()
            _slideWindow.remove(outData)
            _slideWindowDistance -= outData.distanceToPrevious
            checkSlideWindowDistance()
        }
    }

    // giveup更改。
    fun setGiveUp(giveup: Boolean) {
        // Controls init: while giveUp is false, init leaves the current recording untouched.
        _giveUp.value = giveup
    }

    // 精度判断，大于0且不大于50才能被信任。
    fun isBelievable(location: Location): Boolean {
        // Fixes with no accuracy value report 0, so they fail here just like fixes worse than 50
        // m.
        return location.accuracy > 0 && location.accuracy <= 50F
    }
}

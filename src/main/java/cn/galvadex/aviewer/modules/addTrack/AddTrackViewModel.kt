/*
 * Drives a track-recording screen: on setup it either resumes the row the repository reports as
 * recording or inserts a new TrackEntity, keeps that entity's statistics in step with
 * GpxUtils.trackData as fixes arrive, and later finishes, closes or deletes it. Shared singletons
 * (GpxUtils, LocationDataManager, LocationService) carry the live recording, while this class
 * holds screen state as StateFlows and a Compose list of altitude samples. A second path copies a
 * track to follow from a content Uri and parses it, and smoothForNavigation thins point lists by
 * merging stops, splitting straight and turning stretches and simplifying each. Backward byte
 * scans over comma-separated point lines find the last fix and a cut offset in a track file.
 */
package cn.galvadex.aviewer.modules.addTrack

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cn.galvadex.aviewer.config.FilePathConfig
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.FileCountEntity
import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import cn.galvadex.aviewer.data.repository.UserRepository
import cn.galvadex.aviewer.modules.base.BaseViewModel
import cn.galvadex.aviewer.modules.settings.AppSettingsManager
import cn.galvadex.aviewer.modules.settings.LatLng
import cn.galvadex.aviewer.modules.tracks.FileCountRepository
import cn.galvadex.aviewer.modules.tracks.TrackRepository
import cn.galvadex.aviewer.utils.SvgTrackCreator
import cn.galvadex.aviewer.utils.location.CurrentLocate
import cn.galvadex.aviewer.utils.location.GpxParser
import cn.galvadex.aviewer.utils.location.GpxUtils
import cn.galvadex.aviewer.utils.location.KmlParser
import cn.galvadex.aviewer.utils.location.LocationDataManager
import cn.galvadex.aviewer.utils.location.LocationService
import cn.galvadex.aviewer.utils.location.OrientationSensor
import cn.galvadex.aviewer.utils.location.TrackData
import cn.galvadex.aviewer.utils.permission.PermissionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.time.LocalDateTime
import java.util.UUID
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The constructor's context goes to BaseViewModel; the context, contentResolver and loading
 * helpers used in the methods below come from that base class.
 */
class AddTrackViewModel @Inject constructor(
    private val trackRepository: TrackRepository,
    private val fileCountRepository: FileCountRepository,
    private val appSettingsManager: AppSettingsManager,
    val permissionManager: PermissionManager,
    userRepository: UserRepository,
    savedStateHandle: SavedStateHandle,
    @ApplicationContext context: Context
) : BaseViewModel(userRepository, savedStateHandle, context) {

    /**
     * Read only by saveAndFinish, where true makes it call optimizedIgnoreNearbyEnd before the svg
     * is drawn.
     */
    internal var _ignoreNearbyPoints: Boolean = false
    /**
     * Content Uri string of the track to follow, seeded from the saved-state key followTrackId; an
     * empty string means no follow track, and startNewTrack, continuePrevTrack and loadFollowTrack
     * check for it before loading.
     */
    private val _followTrackId = MutableStateFlow(savedStateHandle.get<String>("followTrackId") ?: "")

    /**
     * Points of the follow track; calculateFollowStartOffset treats an empty list as having no
     * follow track and returns 0.
     */
    internal val _followLocations = MutableStateFlow<List<TrackPointEntity>>(emptyList())
    val followLocations = _followLocations.asStateFlow()

    /**
     * Together with _lockedFollowOffset, this freezes the follow start offset after its first
     * short-distance computation; startNewTrack and deleteTrackData reset both so the next track
     * computes its own.
     */
    private val _followOffsetLocked = MutableStateFlow(false)
    val followOffsetLocked = _followOffsetLocked.asStateFlow()
    private val _lockedFollowOffset = MutableStateFlow(0f)
    val lockedFollowOffset = _lockedFollowOffset.asStateFlow()

    /**
     * Motion name: appended to a new track's name and passed with the type to
     * GpxUtils.setCurrentMotion and to the follow-file parsers.
     */
    private val _currentMotion = MutableStateFlow(savedStateHandle.get<String>("motionName") ?: "")
    val currentMotion = _currentMotion.asStateFlow()

    /**
     * Motion type code, 0 when saved state has none; it is stored on each new TrackEntity and
     * passed to GpxParser and KmlParser when a follow file is read.
     */
    internal val _currentMotionType = MutableStateFlow(savedStateHandle.get<Int>("motionType") ?: 0)
    val currentMotionType = _currentMotionType.asStateFlow()

    /**
     * The track being recorded; startNewTrack and setCurrentTrack replace it and updateTrackEntity
     * swaps in a copy, so code should read its value once per operation.
     */
    private val _trackEntity = MutableStateFlow(TrackEntity())
    val trackEntity = _trackEntity.asStateFlow()

    /**
     * Pairs of distance in meters and altitude for the altitude profile; addAltitudePoint is the
     * only place that adds to it.
     */
    private val _altitudeHistory = mutableStateListOf<Pair<Float, Float>>()
    val altitudeHistory: SnapshotStateList<Pair<Float, Float>> get() = _altitudeHistory

    /**
     * Live fix from LocationDataManager; collected in init and read by saveLastMapCenter.
     */
    val currentLocate: StateFlow<CurrentLocate> = LocationDataManager.currentLocate

    /**
     * True while recoveryTrackData rebuilds history; handleLocationUpdate drops fixes meanwhile so
     * they are not added to the profile on top of the recovered points.
     */
    internal var isRecoveringHistory = false

    /**
     * Saved points of a resumed track plus the in-memory fixes, published by recoveryTrackData.
     */
    private var _historyLocations = MutableStateFlow<List<TrackPointEntity>>(emptyList())
    val historyLocations: StateFlow<List<TrackPointEntity>> = _historyLocations.asStateFlow()

    /**
     * Raised when setCurrentTrack finds a recording row while GpxUtils.giveUp is set;
     * resetGiveUpNotification lowers it.
     */
    private val _showGiveUpNotification = MutableStateFlow(false)
    val showGiveUpNotification = _showGiveUpNotification.asStateFlow()

    /**
     * Makes setCurrentTrack one-shot; it is set only after the setup coroutine has chosen between
     * a new and a resumed track.
     */
    private val _trackSetupDone = MutableStateFlow(false)

    /**
     * Shared with GpxUtils; this class reads totalDistance, isSaved and the extremes from it and
     * writes totalDistance and isSaved back.
     */
    val trackData: StateFlow<TrackData> = GpxUtils.trackData

    /**
     * Kept apart from viewModelScope: onCleared does not cancel it, so a save started by
     * saveAndFinish is not cancelled with the ViewModel, and SupervisorJob keeps one failed save
     * from cancelling the scope for later ones.
     */
    private val saveScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Stopped in onCleared; its azimuth backs getEffectiveBearing whenever the GPS bearing cannot
     * be used.
     */
    internal val orientationSensor = OrientationSensor(context)
    val sensorAzimuth: StateFlow<Float> = orientationSensor.azimuth

    /**
     * Holds only the auto_start_guided flag used by the auto-start guide methods below.
     */
    private val autoStartPrefs =
        context.getSharedPreferences("auto_start_prefs", Context.MODE_PRIVATE)

    init {
        // Each launch runs on its own, and setIsLoading(false) below does not wait for seedParams
        // or for any of the collectors.
        viewModelScope.launch {
            seedParams(savedStateHandle, context)
        }
        viewModelScope.launch {
            currentLocate.collect(LocationCollector(this@AddTrackViewModel))
        }
        // snapshotFlow emits again only when snapshot state read inside isRecording() changes the
        // result.
        viewModelScope.launch {
            snapshotFlow { LocationService.isRecording() }.collect(OrientationCollector(this@AddTrackViewModel))
        }
        viewModelScope.launch {
            appSettingsManager.appSettings.collect(AppSettingsCollector(this@AddTrackViewModel))
        }

        setIsLoading(false)
    }


    /**
     * Replaces any follow id with the picked Uri and loads it at once, whereas the other paths
     * load only when a track is started or resumed.
     */
    fun importFollowTrack(uri: Uri) {
        _followTrackId.value = uri.toString()
        loadFollowTrack()
    }

    /**
     * The offset is currentDistance plus realTimeL. Example: realTimeL 12 and currentDistance 300
     * give 312, which is locked and returned by every later call until a reset; realTimeL 50 with
     * 300 gives 350 but locks nothing, so the next call computes again. With no follow points it
     * returns 0 and locks nothing.
     */
    fun calculateFollowStartOffset(realTimeL: Float, currentDistance: Float): Float {
        if (_followLocations.value.isEmpty()) return 0f
        if (_followOffsetLocked.value) return _lockedFollowOffset.value
        val offset = currentDistance + realTimeL
        if (realTimeL > 20f) return offset
        // Lock the offset once it is first computed from a short distance
        _lockedFollowOffset.value = offset
        _followOffsetLocked.value = true
        return offset
    }

    /**
     * True until markAutoStartGuided has stored the flag, so the guide keeps being offered until
     * it is marked.
     */
    fun shouldShowAutoStartGuide(): Boolean = !autoStartPrefs.getBoolean("auto_start_guided", false)
    fun markAutoStartGuided() {
        autoStartPrefs.edit { putBoolean("auto_start_guided", true) }
    }
    val autoStartIntent: Intent get() = permissionManager.getAutoStartIntent()
    fun openSysSettings() { permissionManager.openSysSettings() }

    /**
     * Copies the current fix's latitude, longitude and altitude into the settings as the last map
     * center; the fix is read inside the coroutine, so it is the one current when the coroutine
     * runs.
     */
    fun saveLastMapCenter() {
        viewModelScope.launch {
            val loc = currentLocate.value.location
            appSettingsManager.setLastMapCenter(LatLng().apply {
                lat = loc.latitude; lng = loc.longitude; alt = loc.altitude
            })
        }
    }

    /**
     * Uses the GPS bearing only while moving and when it is a number at or above 0; otherwise it
     * falls back to the sensor azimuth and returns -1 when that is negative too. Example: stopped
     * with azimuth 135 gives 135, whatever the GPS bearing says.
     */
    fun getEffectiveBearing(loc: CurrentLocate): Float {
        val isStop = loc.isStop
        val gpsBearing = loc.location.bearing
        if (!isStop && !gpsBearing.isNaN() && gpsBearing >= 0f) return loc.location.bearing
        val azimuth = sensorAzimuth.value
        return if (azimuth >= 0f) azimuth else -1f
    }

    /**
     * Only the orientation sensor is stopped here; saveScope keeps running.
     */
    override fun onCleared() {
        super.onCleared()
        orientationSensor.stop()
    }

    /**
     * Reloads motion and follow id from the AddTrackParams preferences; saveAndFinish and
     * deleteTrackData remove the motion keys but not followTrackId, so after either one this
     * restores type 0, an empty name and the last follow id.
     */
    fun restoreParamsFromPrefs() {
        val prefs = context.getSharedPreferences("AddTrackParams", Context.MODE_PRIVATE)
        _currentMotionType.value = prefs.getInt("motionType", 0)
        _currentMotion.value = prefs.getString("motionName", "") ?: ""
        _followTrackId.value = prefs.getString("followTrackId", "") ?: ""
    }

    fun setCurrentTrack() {
        // Once setup has completed, later calls return here.
        if (_trackSetupDone.value) return

        viewModelScope.launch(Dispatchers.IO) {
            // Whether the repository has a recording track decides between resuming and starting
            // fresh.
            val prevTrack = trackRepository.getRecordingTrack()

            if (prevTrack == null) {
                startNewTrack()
            } else {
                _trackEntity.value = prevTrack

                // A given-up track is adopted as the current entity but not resumed: the flag is
                // cleared and the screen is asked to show the notice instead.
                if (GpxUtils.giveUp.value) {
                    _showGiveUpNotification.value = true
                    GpxUtils.setGiveUp(false)
                } else {
                    continuePrevTrack(context)
                }
            }
            // Set after either branch, the give-up case included, so a second call does not set up
            // the track again.
            _trackSetupDone.value = true
        }
    }

    fun resetGiveUpNotification() {
        _showGiveUpNotification.value = false
    }

    fun startNewTrack() {
        // Runs in its own viewModelScope coroutine, so when setCurrentTrack calls it from its IO
        // coroutine, setup is marked done before the insert finishes.
        viewModelScope.launch {
            // Clears the altitude profile and the follow lock left by any earlier track.
            _altitudeHistory.clear()
            _followOffsetLocked.value = false
            _lockedFollowOffset.value = 0f

            GpxUtils.init()
            // A live track is not given up; setCurrentTrack resumes it instead of notifying.
            GpxUtils.setGiveUp(false)
            val now = LocalDateTime.now()
            // The name is GpxParser.getPeriods of the start time, a space, then the motion name;
            // with an empty motion name it ends in a space.
            val trackName = "${GpxParser.getPeriods(now)} ${_currentMotion.value}"

            _trackEntity.value = TrackEntity(
                trackName = trackName,
                motionType = _currentMotionType.value,
                startTime = now
            )
            // GpxUtils gets the new row's uuid and the motion before the insert, so they stay set
            // even when the insert fails and is only logged.
            GpxUtils.setTrackID(_trackEntity.value.uuid)
            GpxUtils.setCurrentMotion(
                _currentMotion.value,
                _currentMotionType.value
            )
            try {
                trackRepository.insert(_trackEntity.value)
                // Nested try: a failed file-count insert is logged without touching the track row,
                // while a failed track insert skips the file count, which starts at 1 for a new
                // track.
                try {
                    fileCountRepository.insert(FileCountEntity(_trackEntity.value.uuid, 1))
                } catch (e: Exception) {
                    Log.e(SysConfig.TAG, "SaveNewTrack:${e.message}", e)
                }
            } catch (e: Exception) {
                Log.e(SysConfig.TAG, "SaveNewTrack:${e.message}", e)
            }
            if (_followTrackId.value.isNotEmpty()) {
                loadFollowTrack()
            }
        }
    }

    /**
     * Order matters: isRecoveringHistory is raised before recoveryTrackData launches, so
     * handleLocationUpdate ignores fixes from the moment recovery is requested until its coroutine
     * clears the flag.
     */
    fun continuePrevTrack(context: Context) {
        _altitudeHistory.clear()
        isRecoveringHistory = true
        recoveryTrackData(_trackEntity.value.uuid)
        GpxUtils.setTrackID(_trackEntity.value.uuid)
        GpxUtils.setCurrentMotion(
            _currentMotion.value,
            _currentMotionType.value
        )
        // Starts the location service only if it is not already recording, so resuming does not
        // start it twice.
        if (!LocationService.isRecording()) {
            LocationService.startService(context)
        }
        if (_followTrackId.value.isNotEmpty()) {
            loadFollowTrack()
        }
    }

    /**
     * Trims the id and does nothing when it is blank; otherwise the one-argument loadFollowTrack
     * runs with it on the IO dispatcher.
     */
    private fun loadFollowTrack() {
        val input = _followTrackId.value.trim()
        if (input.isEmpty()) return

        viewModelScope.launch(Dispatchers.IO) {
            loadFollowTrack(input)
        }
    }


    /**
     * Three stages turn a raw point list into one for navigation: stops are collapsed, the rest is
     * cut into straight and turning segments by turn angle, and each segment is thinned or filled
     * by its own rules. Lists under three points, before or after merging, come back unchanged
     * because a turn angle needs a point on each side. motionType picks the thresholds through
     * getNavigationConfig.
     */
    internal fun smoothForNavigation(
        points: List<TrackPointEntity>,
        motionType: Int
    ): List<TrackPointEntity> {
        if (points.size < 3) return points

        val config = getNavigationConfig(motionType)

        val merged = mergeStopSegments(points, config.stopRadiusMeters, config.minStopPoints)
        if (merged.size < 3) return merged

        val segments = detectSegmentsByCurvature(merged, config)


        val smoothed = adaptiveSimplify(segments, config)

        return smoothed
    }

    /**
     * Greedy scan: from anchor i it grows a run while each following point stays within
     * stopRadiusMeters of the anchor, not of each other. A run of at least minStopPoints is
     * reduced to its first and last points; shorter runs are copied as they are. Example with
     * radius 20 and minimum 6: an anchor with seven more points inside 20 m and then one at 35 m
     * gives a run of 8, kept as points i and i+7, and the scan resumes at the 35 m point.
     */
    private fun mergeStopSegments(
        points: List<TrackPointEntity>,
        stopRadiusMeters: Double,
        minStopPoints: Int
    ): List<TrackPointEntity> {
        // With fewer points than one stop needs, nothing can be merged.
        if (points.size < minStopPoints) return points

        val result = mutableListOf<TrackPointEntity>()
        var i = 0

        while (i < points.size) {
            val clusterCenter = points[i]
            var j = i + 1
            var maxDist = 0.0

            // The first point beyond the radius does not advance j, so it becomes the next anchor.
            while (j < points.size && maxDist <= stopRadiusMeters) {
                val d = haversineDistance(clusterCenter, points[j])
                maxDist = max(maxDist, d)
                if (maxDist > stopRadiusMeters) break
                j++
            }

            val clusterSize = j - i
            if (clusterSize >= minStopPoints) {
                result.add(points[i])
                // When the run's last point equals the anchor, as in a one-point run, it is added
                // only once.
                if (points[j - 1] != points[i]) {
                    result.add(points[j - 1])
                }
            } else {
                result.addAll(points.subList(i, j))
            }
            i = j
        }

        return result
    }

    /**
     * Maps a motion type code to its thresholds; codes 5 and 6 share one set and codes outside 1
     * to 10 take the else set. Stop radius, tolerance and spacing limits run from a few meters for
     * type 8 up to hundreds of meters for type 2, and every set keeps turnMinPoints at 3.
     */
    private fun getNavigationConfig(motionType: Int): NavigationConfig {
        return when (motionType) {
            1 -> NavigationConfig(
                stopRadiusMeters = 100.0, minStopPoints = 10,
                straightDpTolerance = 80.0, turnAngleThreshold = 20.0,
                turnMinPoints = 3, maxStraightPointSpacing = 200.0, minTurnPointSpacing = 50.0
            )

            2 -> NavigationConfig(
                stopRadiusMeters = 500.0, minStopPoints = 20,
                straightDpTolerance = 300.0, turnAngleThreshold = 25.0,
                turnMinPoints = 3, maxStraightPointSpacing = 1000.0, minTurnPointSpacing = 200.0
            )

            3 -> NavigationConfig(
                stopRadiusMeters = 30.0, minStopPoints = 8,
                straightDpTolerance = 30.0, turnAngleThreshold = 18.0,
                turnMinPoints = 3, maxStraightPointSpacing = 80.0, minTurnPointSpacing = 20.0
            )

            4 -> NavigationConfig(
                stopRadiusMeters = 80.0, minStopPoints = 8,
                straightDpTolerance = 40.0, turnAngleThreshold = 12.0,
                turnMinPoints = 3, maxStraightPointSpacing = 100.0, minTurnPointSpacing = 30.0
            )

            5, 6 -> NavigationConfig(
                stopRadiusMeters = 20.0, minStopPoints = 6,
                straightDpTolerance = 20.0, turnAngleThreshold = 12.0,
                turnMinPoints = 3, maxStraightPointSpacing = 60.0, minTurnPointSpacing = 15.0
            )

            7 -> NavigationConfig(
                stopRadiusMeters = 10.0, minStopPoints = 5,
                straightDpTolerance = 12.0, turnAngleThreshold = 10.0,
                turnMinPoints = 3, maxStraightPointSpacing = 40.0, minTurnPointSpacing = 10.0
            )

            8 -> NavigationConfig(
                stopRadiusMeters = 6.0, minStopPoints = 4,
                straightDpTolerance = 8.0, turnAngleThreshold = 8.0,
                turnMinPoints = 3, maxStraightPointSpacing = 30.0, minTurnPointSpacing = 5.0
            )

            9 -> NavigationConfig(
                stopRadiusMeters = 8.0, minStopPoints = 4,
                straightDpTolerance = 10.0, turnAngleThreshold = 9.0,
                turnMinPoints = 3, maxStraightPointSpacing = 35.0, minTurnPointSpacing = 8.0
            )

            10 -> NavigationConfig(
                stopRadiusMeters = 20.0, minStopPoints = 6,
                straightDpTolerance = 18.0, turnAngleThreshold = 15.0,
                turnMinPoints = 3, maxStraightPointSpacing = 50.0, minTurnPointSpacing = 12.0
            )

            else -> NavigationConfig(
                stopRadiusMeters = 20.0, minStopPoints = 6,
                straightDpTolerance = 15.0, turnAngleThreshold = 12.0,
                turnMinPoints = 3, maxStraightPointSpacing = 50.0, minTurnPointSpacing = 15.0
            )
        }
    }


    /**
     * Gives every point a meta: interior points get their turn angle, curvature as degrees of turn
     * per meter of mean neighbour spacing, and the bearing to the next point; the first point gets
     * turn 0 and the bearing to the second, the last gets turn 0 and the bearing of the point
     * before it. A new segment starts wherever the turn-or-straight class changes. Example with
     * threshold 20 and turns 0, 5, 25, 30, 4, 0: points 0-2 straight, 2-4 turn, 4-5 straight.
     */
    private fun detectSegmentsByCurvature(
        points: List<TrackPointEntity>,
        config: NavigationConfig
    ): List<TrajectorySegment> {
        if (points.size < 3) return listOf(
            TrajectorySegment(SegmentType.STRAIGHT, points, 0.0, 0.0, 0.0, 0.0)
        )

        val pointsMeta = mutableListOf<PointMeta>()

        for (i in 1 until points.size - 1) {
            val prev = points[i - 1]
            val curr = points[i]
            val next = points[i + 1]

            val turn = calculateTurnAngle(prev, curr, next)
            val dist1 = haversineDistance(prev, curr)
            val dist2 = haversineDistance(curr, next)
            val avgDist = (dist1 + dist2) / 2.0
            // Example: a 30 degree turn with neighbours 10 m and 20 m away gives 30 / 15 = 2
            // degrees per meter; coincident neighbours give 0 instead of a division by zero.
            val curvature = if (avgDist > 0) turn / avgDist else 0.0
            val bearing = calculateBearing(curr, next)

            pointsMeta.add(PointMeta(curr, turn, curvature, bearing))
        }

        // Padding at both ends keeps pointsMeta index-aligned with points, which the subList calls
        // below rely on; both ends have turn 0 and every config threshold is above 0, so they are
        // classed straight.
        pointsMeta.add(
            0, PointMeta(
                points[0], 0.0, 0.0,
                calculateBearing(points[0], points[1])
            )
        )
        // lastOrNull here is the last interior meta, the second-to-last point's, because the end
        // meta has not been added yet.
        pointsMeta.add(
            PointMeta(
                points.last(), 0.0, 0.0,
                pointsMeta.lastOrNull()?.segmentBearing ?: 0.0
            )
        )

        val segments = mutableListOf<TrajectorySegment>()
        var segStartIdx = 0
        var currentType =
            if (pointsMeta[0].turnAngle >= config.turnAngleThreshold) SegmentType.TURN else SegmentType.STRAIGHT

        for (i in 1 until pointsMeta.size) {
            val meta = pointsMeta[i]
            val type =
                if (meta.turnAngle >= config.turnAngleThreshold) SegmentType.TURN else SegmentType.STRAIGHT

            if (type != currentType) {
                // i + 1 puts the changing point at the end of the closing segment, and the next
                // segment starts at i as well.
                val segPoints = points.subList(segStartIdx, i + 1)
                val segMetas = pointsMeta.subList(segStartIdx, i + 1)
                segments.add(createSegment(segPoints, segMetas, currentType))
                segStartIdx = i
                currentType = type
            }
        }

        val lastSegPoints = points.subList(segStartIdx, points.size)
        val lastSegMetas = pointsMeta.subList(segStartIdx, pointsMeta.size)
        segments.add(createSegment(lastSegPoints, lastSegMetas, currentType))

        return segments
    }

    /**
     * Sums up a segment's metas: mean and peak curvature, and the bearings of its first and last
     * metas as entry and exit; empty metas give 0 for each.
     */
    private fun createSegment(
        points: List<TrackPointEntity>,
        metas: List<PointMeta>,
        type: SegmentType
    ): TrajectorySegment {
        val curvatures = metas.map { it.curvature }
        val avgCurv = if (curvatures.isNotEmpty()) curvatures.average() else 0.0
        val maxCurv = curvatures.maxOrNull() ?: 0.0
        val firstBearing = metas.firstOrNull()?.segmentBearing ?: 0.0
        val lastBearing = metas.lastOrNull()?.segmentBearing ?: 0.0

        return TrajectorySegment(type, points, avgCurv, maxCurv, firstBearing, lastBearing)
    }


    /**
     * Straight segments are reduced with Douglas-Peucker at straightDpTolerance and then filled so
     * no gap exceeds maxStraightPointSpacing; turn segments keep their key points and are filled
     * with minTurnPointSpacing, which is used here as the largest allowed gap.
     */
    private fun adaptiveSimplify(
        segments: List<TrajectorySegment>,
        config: NavigationConfig
    ): List<TrackPointEntity> {
        val result = mutableListOf<TrackPointEntity>()

        for ((idx, segment) in segments.withIndex()) {
            when (segment.type) {
                SegmentType.STRAIGHT -> {
                    val simplified = douglasPeucker(segment.points, config.straightDpTolerance)
                    result.addAll(
                        limitPointSpacing(simplified, config.maxStraightPointSpacing, true)
                    )
                }

                SegmentType.TURN -> {
                    val keyPoints = extractTurnKeyPoints(segment, config)
                    result.addAll(
                        limitPointSpacing(keyPoints, config.minTurnPointSpacing, true)
                    )
                }
            }

            // Adjacent segments share their boundary point, so the last point added for every
            // segment but the final one is removed and the next segment supplies it; both paths
            // normally end on that boundary point.
            if (idx < segments.size - 1 && result.isNotEmpty()) {
                result.removeAt(result.size - 1)
            }
        }

        return result
    }

    /**
     * Keeps the ends plus the sharpest curvature peaks: a peak is an interior curvature strictly
     * above both neighbours, and at most max(1, size / 10) of the highest peaks survive, put back
     * in track order. Example: a 25-point turn keeps at most 2 peaks, a 7-point turn at most 1.
     * Segments of turnMinPoints points or fewer are returned whole.
     */
    private fun extractTurnKeyPoints(
        segment: TrajectorySegment,
        config: NavigationConfig
    ): List<TrackPointEntity> {
        val points = segment.points
        if (points.size <= config.turnMinPoints) return points

        val result = mutableListOf<TrackPointEntity>()
        result.add(points.first())

        if (points.size >= 3) {
            val curvatures = mutableListOf<Double>()
            for (i in 1 until points.size - 1) {
                val turn = calculateTurnAngle(points[i - 1], points[i], points[i + 1])
                val dist1 = haversineDistance(points[i - 1], points[i])
                val dist2 = haversineDistance(points[i], points[i + 1])
                val avgDist = (dist1 + dist2) / 2.0
                val curv = if (avgDist > 0) turn / avgDist else 0.0
                curvatures.add(curv)
            }

            val peakIndices = mutableListOf<Pair<Int, Double>>()
            for (i in 1 until curvatures.size - 1) {
                if (curvatures[i] > curvatures[i - 1] && curvatures[i] > curvatures[i + 1]) {
                    // curvatures[i] belongs to points[i + 1], because the curvature list starts at
                    // the second point.
                    peakIndices.add(i + 1 to curvatures[i])
                }
            }

            peakIndices.sortByDescending { it.second }
            val maxKeyPoints = max(1, points.size / 10)
            val selectedIndices = peakIndices.take(maxKeyPoints).sortedBy { it.first }

            for ((idx, _) in selectedIndices) {
                result.add(points[idx])
            }
        }

        result.add(points.last())

        // With no peak only the two ends remain, so turnMinPoints evenly spaced points are used
        // instead. Example: 7 points and turnMinPoints 3 give step 3.0 and indices 0, 3 and 6.
        if (result.size < config.turnMinPoints) {
            val step = (points.size - 1).toDouble() / (config.turnMinPoints - 1)
            val evenPoints = mutableListOf<TrackPointEntity>()
            for (i in 0 until config.turnMinPoints) {
                val idx = (i * step).toInt().coerceIn(0, points.size - 1)
                evenPoints.add(points[idx])
            }
            // Duplicates are removed by timestamp, keeping the first; points without a timestamp
            // are keyed by hashCode instead.
            return evenPoints.distinctBy { it.timestamp ?: it.hashCode() }
        }

        return result.distinctBy { it.timestamp ?: it.hashCode() }
    }


    /**
     * Fills gaps rather than removing points: between two neighbours farther apart than maxSpacing
     * it inserts floor(dist / maxSpacing) evenly spaced interpolated points. Example: 250 m with a
     * 100 m limit inserts 2 points at ratios 1/3 and 2/3, leaving gaps of about 83 m.
     * result.last() at each step is the previous input point, so interpolation runs between
     * original neighbours.
     */
    private fun limitPointSpacing(
        points: List<TrackPointEntity>,
        maxSpacing: Double,
        keepEndpoints: Boolean = true
    ): List<TrackPointEntity> {
        if (points.size < 2) return points

        val result = mutableListOf<TrackPointEntity>()
        result.add(points.first())

        for (i in 1 until points.size) {
            val prev = result.last()
            val curr = points[i]
            val dist = haversineDistance(prev, curr)

            if (dist > maxSpacing) {
                val segments = (dist / maxSpacing).toInt()
                for (s in 1..segments) {
                    val ratio = s.toDouble() / (segments + 1)
                    val interp = interpolatePoint(prev, curr, ratio)
                    result.add(interp)
                }
            }
            result.add(curr)
        }

        // With keepEndpoints false the first and last points are dropped; both callers here pass
        // true.
        return if (keepEndpoints) result else result.drop(1).dropLast(1)
    }


    private fun interpolatePoint(
        p1: TrackPointEntity,
        p2: TrackPointEntity,
        ratio: Double
    ): TrackPointEntity {
        val lat = p1.latitude + (p2.latitude - p1.latitude) * ratio
        val lon = p1.longitude + (p2.longitude - p1.longitude) * ratio

        val alt =
            if (p1.altitude != null && p2.altitude != null) {
                val a1 = p1.altitude!!.toDouble()
                val a2 = p2.altitude!!.toDouble()
                (a1 + (a2 - a1) * ratio).toString()
            } else null

        val ts = if (p1.timestamp != null && p2.timestamp != null) {
            val t1 = p1.timestamp!!
            val t2 = p2.timestamp!!
            t1 + ((t2 - t1) * ratio).toLong()
        } else null

        return TrackPointEntity(
            latitude = lat,
            longitude = lon,
            timestamp = ts,
            altitude = alt,
            speed = null,
            slope = null,
            bearing = null
        )
    }


    /**
     * The turn at p2 is the smallest difference between the incoming and outgoing bearings, from 0
     * to 180 degrees. Example: bearings 350 and 10 differ by 340, which folds to 20.
     */
    private fun calculateTurnAngle(
        p1: TrackPointEntity,
        p2: TrackPointEntity,
        p3: TrackPointEntity
    ): Double {
        val bearing1 = calculateBearing(p1, p2)
        val bearing2 = calculateBearing(p2, p3)

        var diff = abs(bearing2 - bearing1)
        if (diff > 180.0) diff = 360.0 - diff

        return diff
    }

    /**
     * Initial great-circle bearing, shifted from atan2's -180 to 180 range into 0 to 360 by adding
     * 360 and taking the remainder. Example: a point due north gives 0, due east on the equator
     * 90, due west 270.
     */
    private fun calculateBearing(from: TrackPointEntity, to: TrackPointEntity): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLon = Math.toRadians(to.longitude - from.longitude)

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)

        var bearing = Math.toDegrees(atan2(y, x))
        bearing = (bearing + 360.0) % 360.0

        return bearing
    }

    /**
     * Finds the interior point farthest from the start-end chord; if it lies beyond tolerance,
     * both halves are simplified around it and joined, otherwise only the two ends remain. Lists
     * under three points are returned unchanged.
     */
    private fun douglasPeucker(
        points: List<TrackPointEntity>,
        tolerance: Double
    ): List<TrackPointEntity> {
        if (points.size < 3) return points

        var maxDistance = 0.0
        var index = -1

        val start = points.first()
        val end = points.last()

        for (i in 1 until points.size - 1) {
            val distance = perpendicularDistance(start, end, points[i])
            if (distance > maxDistance) {
                maxDistance = distance
                index = i
            }
        }

        return if (maxDistance > tolerance) {
            val leftPart = douglasPeucker(points.subList(0, index + 1), tolerance)
            val rightPart = douglasPeucker(points.subList(index, points.size), tolerance)
            // dropLast(1) removes the split point from the left half because the right half begins
            // with it.
            leftPart.dropLast(1) + rightPart
        } else {
            listOf(start, end)
        }
    }


    /**
     * Height of the triangle start-end-point over the base start-end, from Heron's formula on the
     * three haversine sides, with height = 2 * area / a. Example: sides a 10, b 6, c 8 give s 12,
     * area 24 and height 4.8 m. A zero-length base falls back to the distance from start.
     */
    private fun perpendicularDistance(
        start: TrackPointEntity,
        end: TrackPointEntity,
        point: TrackPointEntity
    ): Double {
        val a = haversineDistance(start, end)
        val b = haversineDistance(start, point)
        val c = haversineDistance(end, point)

        if (a == 0.0) return b

        val s = (a + b + c) / 2.0
        val area = sqrt(s * (s - a) * (s - b) * (s - c))

        return 2.0 * area / a
    }


    /**
     * Great-circle distance in meters on a sphere of radius 6371000 m. Example: 0.001 degree of
     * latitude gives about 111 m.
     */
    private fun haversineDistance(p1: TrackPointEntity, p2: TrackPointEntity): Double {
        val R = 6371000.0
        val dLat = Math.toRadians(p2.latitude - p1.latitude)
        val dLon = Math.toRadians(p2.longitude - p1.longitude)
        val lat1 = Math.toRadians(p1.latitude)
        val lat2 = Math.toRadians(p2.latitude)

        val a = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return R * c
    }
    /**
     * Copies the content behind the Uri into a new cache file named from the current time in
     * milliseconds, so the parsers can read a plain File. When openInputStream gives null nothing
     * is copied and the returned File is not created here.
     */
    @Throws(IOException::class)
    internal fun resolveFollowFile(path: String): File {
        val uri = Uri.parse(path)
        val tempFile = File(FilePathConfig.appCachFilePath, "temp_${System.currentTimeMillis()}.tmp")
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tempFile).use { output -> input.copyTo(output) }
        }
        return tempFile
    }

    /**
     * GpxParser.parse yields a temporary TrackEntity whose file under gpsFilePath is read back as
     * points with readItpToTrackPoint, after which cleanupTempTrackFiles deletes it. Any exception
     * gives an empty list, and cleanup is skipped in that case.
     */
    internal fun parseGpxToTrackPoints(file: File): List<TrackPointEntity> {
        return try {
            val motionType = _currentMotionType.value
            val motionName = _currentMotion.value
            val tempTrackEntity = GpxParser.parse(file, motionType, motionName)
            val tempFileName = tempTrackEntity.fileName
            val points = GpxUtils.readItpToTrackPoint(tempFileName)
            cleanupTempTrackFiles(tempTrackEntity)
            points
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "parseGpxToTrackPoints failed: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Same flow as parseGpxToTrackPoints, with KmlParser in place of GpxParser.
     */
    internal fun parseKmlToTrackPoints(file: File): List<TrackPointEntity> {
        return try {
            val motionType = _currentMotionType.value
            val motionName = _currentMotion.value
            val tempTrackEntity = KmlParser.parse(file, motionType, motionName)
            val tempFileName = tempTrackEntity.fileName
            val points = GpxUtils.readItpToTrackPoint(tempFileName)
            cleanupTempTrackFiles(tempTrackEntity)
            points
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "parseKmlToTrackPoints failed: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * Deletes the entity's fileName and its uuid.svg from gpsFilePath; failures are only logged as
     * warnings, since the points have already been read by then.
     */
    private fun cleanupTempTrackFiles(trackEntity: TrackEntity) {
        try {
            val itpFile = File(FilePathConfig.gpsFilePath, trackEntity.fileName)
            if (itpFile.exists()) itpFile.delete()

            val svgFile = File(FilePathConfig.gpsFilePath, "${trackEntity.uuid}.svg")
            if (svgFile.exists()) svgFile.delete()
        } catch (e: Exception) {
            Log.w(SysConfig.TAG, "cleanupTempTrackFiles failed: ${e.message}")
        }
    }

    /**
     * The repository closes the track first: closing marks every recording row, so it must reach
     * the database before a new track started right after is inserted. Then the svg is made.
     */
    fun closeTrack() {
        // The uuid is taken before the launch, so a track started right after cannot change which
        // svg is made.
        val uuid = _trackEntity.value.uuid.toString()
        viewModelScope.launch {
            trackRepository.closeTrack()
            SvgTrackCreator().createTrackSvg(uuid)
        }
    }

    /**
     * Only updates the flows; the new motion is used by the next startNewTrack, continuePrevTrack
     * or follow-file parse.
     */
    fun setCurrentMotion(motion: String, motionType : Int) {
        _currentMotion.value = motion
        _currentMotionType.value = motionType
    }


    /**
     * Steps in order: saving of fixes is switched off, GpxUtils computes and saves its data,
     * optimizedIgnoreNearbyEnd runs if enabled, the svg is drawn, the entity is written with
     * recording false, and the motion keys leave AddTrackParams. Any failure is logged, and the
     * finally block still clears loading on the main thread.
     */
    fun saveAndFinish() {
        setIsLoading(true)
        saveScope.launch {
            try {
                try {
                    LocationDataManager.saveGPS = false
                    GpxUtils.calculateAndSaveGpsData()

                    if (_ignoreNearbyPoints) {
                        optimizedIgnoreNearbyEnd(_trackEntity.value.uuid.toString())
                    }
                    SvgTrackCreator().createTrackSvg(
                        _trackEntity.value.uuid.toString()
                    )
                    try {
                        // An entity update failure is caught here, so the preferences below are
                        // still cleared.
                        updateTrackEntity(true)
                        trackRepository.updateTrack(_trackEntity.value)
                    } catch (e: Exception) {
                        Log.e(SysConfig.TAG, "SaveNewTrack:${e.message}", e)
                    }
                    val prefs = context.getSharedPreferences("AddTrackParams", Context.MODE_PRIVATE)
                    prefs.edit {
                        remove("motionType")
                        remove("motionName")
                        apply()
                    }
                } catch (e: Exception) {
                    Log.e(SysConfig.TAG, "Insert track saveAndFinish:", e)
                }
            } finally {
                // saveScope runs on IO, so the switch to Main is needed before resetLoadingState.
                withContext(Dispatchers.Main) {
                    resetLoadingState()
                }
            }
        }
    }

    /**
     * Re-checks the flag, then runs optimizeIgnoreNearbyEnd on the IO dispatcher.
     */
    private suspend fun optimizedIgnoreNearbyEnd(trackId: String) {
        if (!_ignoreNearbyPoints) { return }

        withContext(Dispatchers.IO) {
            optimizeIgnoreNearbyEnd(trackId)
        }
    }

    /**
     * Reads the file backwards one byte at a time, building each line in reverse up to a newline,
     * then reverses and parses it. It returns the last parsable line with the offset where that
     * line starts, passing over blank and unparsable lines. Example: for the bytes a, newline, b,
     * newline with b parsable, the final newline closes an empty line and is skipped, and b is
     * returned at offset 2. Each byte becomes one char, so only single-byte text decodes as
     * written.
     */
    internal fun findLastPoint(raf: RandomAccessFile): Pair<CurrentLocate, Long>? {
        try {
            var pos = raf.length()
            val lineBuilder = StringBuilder()

            while (pos > 0) {
                raf.seek(--pos)
                val byte = raf.readByte()

                if (byte == '\n'.code.toByte()) {
                    if (lineBuilder.isNotEmpty()) {
                        val line = lineBuilder.reverse().toString()
                        parseLocationFromLine(line)?.let { locate ->
                            return Pair(locate, pos + 1)
                        }
                    }
                    lineBuilder.clear()
                } else {
                    lineBuilder.append(byte.toInt().toChar())
                }
            }

            // The first line has no newline before it, so it is checked after the loop and
            // reported at offset 0.
            if (lineBuilder.isNotEmpty()) {
                val line = lineBuilder.reverse().toString()
                parseLocationFromLine(line)?.let { locate ->
                    return Pair(locate, 0L)
                }
            }
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "AddTrackViewModel Error finding last point: ${e.message}")
        }
        return null
    }

    /**
     * Walks backwards from startPos, the start of the last point's line, and returns the start
     * offset of the nearest earlier line whose time is below GpxUtils.lastLabelTimeStam or which
     * lies more than 1000 m from lastPoint. The file's first line is tested on distance only and
     * reported as 0, and -1 means no line qualified or reading failed. The first byte read is the
     * newline just before startPos, which closes an empty line and is skipped.
     */
    internal fun findCutPosition(
        raf: RandomAccessFile,
        lastPoint: CurrentLocate,
        startPos: Long
    ): Long {
        try {
            var pos = startPos
            val lineBuilder = StringBuilder()

            while (pos > 0) {
                raf.seek(--pos)
                val byte = raf.readByte()

                if (byte == '\n'.code.toByte()) {
                    if (lineBuilder.isNotEmpty()) {
                        val line = lineBuilder.reverse().toString()
                        val locate = parseLocationFromLine(line)
                        if (locate != null) {
                            if (locate.location.time < GpxUtils.lastLabelTimeStam) {
                                return pos + 1
                            }

                            val distance = calculateDistance(locate.location, lastPoint.location)
                            if (distance > 1000) {
                                return pos + 1
                            }
                        }
                    }
                    lineBuilder.clear()
                } else {
                    lineBuilder.append(byte.toInt().toChar())
                }
            }

            if (lineBuilder.isNotEmpty()) {
                val line = lineBuilder.reverse().toString()
                val locate = parseLocationFromLine(line)
                if (locate != null) {
                    val distance = calculateDistance(locate.location, lastPoint.location)
                    if (distance > 1000) {
                        return 0L
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "AddTrackViewModel Error finding cut position: ${e.message}")
        }
        return -1L
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first array slot.
     */
    private fun calculateDistance(loc1: Location, loc2: Location): Double {
        val results = FloatArray(1)
        Location.distanceBetween(
            loc1.latitude, loc1.longitude,
            loc2.latitude, loc2.longitude,
            results
        )
        return results[0].toDouble()
    }

    /**
     * Expects at least seven comma-separated fields: longitude, latitude, time, altitude, speed, a
     * value passed as CurrentLocate's second argument, and bearing. A missing or unparsable
     * longitude, latitude or time makes the whole result null through the return inside the inline
     * apply; altitude, speed and bearing fall back to 0. isStop is false for every line read back.
     */
    private fun parseLocationFromLine(line: String): CurrentLocate? {
        return try {
            val parts = line.split(",")
            if (parts.size < 7) return null

            CurrentLocate(
                Location("file").apply {
                    longitude = parts[0].toDoubleOrNull() ?: return null
                    latitude = parts[1].toDoubleOrNull() ?: return null
                    time = parts[2].toLongOrNull() ?: return null
                    altitude = parts[3].toDoubleOrNull() ?: 0.0
                    speed = parts[4].toFloatOrNull() ?: 0f
                    bearing = parts[6].toFloatOrNull() ?: 0f
                },
                parts[5].toDoubleOrNull(),
                isStop = false
            )
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "GpxUtils Failed to parse line: $line, Error: ${e.message}")
            null
        }
    }

    /**
     * Removes the current track: saving of fixes is switched off, its rows go through the
     * repository and its uuid.itp file is deleted, then the motion keys and the follow lock are
     * cleared before loading ends. File.delete returns false rather than throwing when the file is
     * missing.
     */
    fun deleteTrackData() {
        setIsLoading(true)
        viewModelScope.launch {
            LocationDataManager.saveGPS = false
            trackRepository.deleteTracks(listOf(_trackEntity.value.uuid))
            val txtFile = File(FilePathConfig.gpsFilePath, "${_trackEntity.value.uuid}.itp")
            txtFile.delete()

            val prefs = context.getSharedPreferences("AddTrackParams", Context.MODE_PRIVATE)
            prefs.edit {
                remove("motionType")
                remove("motionName")
                apply()
            }
            _followOffsetLocked.value = false
            _lockedFollowOffset.value = 0f
            setIsLoading(false)
        }
    }

    /**
     * Ignores fixes from the provider named noProvider and every fix during history recovery.
     * Otherwise it adds an altitude sample at the current total distance, and writes the entity to
     * the database only when trackData reports isSaved, clearing that flag afterwards so the next
     * write waits until it is set again.
     */
    fun handleLocationUpdate(locate: CurrentLocate) {
        if (locate.location.provider == "noProvider" || isRecoveringHistory) {
            return
        }

        viewModelScope.launch {
            addAltitudePoint(trackData.value.totalDistance.toFloat(), locate.location.altitude.toFloat())
            if (trackData.value.isSaved) {
                updateTrackEntity(false)
                trackRepository.updateTrack(_trackEntity.value)
                trackData.value.isSaved = false
            }
        }
    }

    /**
     * A total distance of 0 is stored as null. recording stays true until the track is finished.
     */
    private fun updateTrackEntity(isFinished: Boolean){
        // trackData is read once, so every field of the copy comes from the same TrackData value;
        // each extreme supplies its value with its latitude and longitude.
        val trackData = trackData.value
        _trackEntity.value = _trackEntity.value.copy(
            endTime = LocalDateTime.now(),
            distance = if (trackData.totalDistance != 0.0) trackData.totalDistance else null,
            maxSpeed = trackData.maxSpeed.value,
            minSpeed = trackData.minSpeed.value,
            motionDuration = trackData.totalMotionSeconds,
            maxUpSlope = trackData.maxUpSlope.value,
            maxDownSlope = trackData.maxDownSlope.value,
            cumulativeClimb = trackData.totalClimb,
            cumulativeDecrease = trackData.totalDecrease,
            maxAltitude = trackData.maxAltitude.value,
            minAltitude = trackData.minAltitude.value,
            maxSpeedLat = trackData.maxSpeed.latitude,
            maxSpeedLon = trackData.maxSpeed.longitude,
            minSpeedLat = trackData.minSpeed.latitude,
            minSpeedLon = trackData.minSpeed.longitude,
            maxUpSlopeLat = trackData.maxUpSlope.latitude,
            maxUpSlopeLon = trackData.maxUpSlope.longitude,
            maxDownSlopeLat = trackData.maxDownSlope.latitude,
            maxDownSlopeLon = trackData.maxDownSlope.longitude,
            maxAltitudeLat = trackData.maxAltitude.latitude,
            maxAltitudeLon = trackData.maxAltitude.longitude,
            minAltitudeLat = trackData.minAltitude.latitude,
            minAltitudeLon = trackData.minAltitude.longitude,
            recording = !isFinished
        )
    }

    /**
     * Samples at zero or negative distance and altitudes below -100 are dropped.
     */
    private fun addAltitudePoint(distanceMeters: Float, altitude: Float) {
        if (distanceMeters <= 0f || altitude < -100) return
        _altitudeHistory.add(distanceMeters to altitude)
    }

    /**
     * Rebuilds a resumed track's view: reads the saved points on IO, appends
     * GpxUtils.currentLocations converted to TrackPointEntity with numbers as text, publishes the
     * combined list as history, and rebuilds the altitude profile and totalDistance. With no saved
     * points it only clears isRecoveringHistory, leaving history and distance untouched and the
     * profile empty.
     */
    private fun recoveryTrackData(trackUuid: UUID) {
        viewModelScope.launch(Dispatchers.IO) {
            _altitudeHistory.clear()

            val newPoints = withContext(Dispatchers.IO) { readRecoveredTrackPoints(trackUuid) }

            if (newPoints.isEmpty()) {
                isRecoveringHistory = false
                return@launch
            }

            val pointsToCombine = newPoints.toMutableList()
            if (GpxUtils.currentLocations.isNotEmpty()) {
                val currentLocateAsEntities = GpxUtils.currentLocations.map { loc ->
                    TrackPointEntity(
                        longitude = loc.location.longitude,
                        latitude = loc.location.latitude,
                        timestamp = loc.location.time,
                        altitude = loc.location.altitude.toString(),
                        speed = loc.location.speed.toString(),
                        slope = loc.slope?.toString(),
                        bearing = loc.location.bearing.toString()
                    )
                }
                pointsToCombine.addAll(currentLocateAsEntities)
            }

            _historyLocations.update { pointsToCombine }

            // Distance is summed straight from one sample to the next, so it can be shorter than
            // the sum over every point, and a null-altitude point at a sampled index is skipped
            // without moving lastPoint. The first sample is the first point itself at distance 0,
            // which addAltitudePoint drops. Example: samples at indices 0, 4 and 8 that are 40 m
            // and 30 m apart give profile entries at 40 and 70 m and a totalDistance of 70.
            var lastPoint = newPoints.first()
            var totalDistance = 0f

            // Sample every fourth point with an altitude for the altitude profile
            pointsToCombine.forEachIndexed { index, currentPoint ->
                if (currentPoint.altitude != null) {
                    if (index % 4 == 0) {
                        val result = FloatArray(3)
                        Location.distanceBetween(
                            lastPoint.latitude, lastPoint.longitude,
                            currentPoint.latitude, currentPoint.longitude,
                            result
                        )
                        totalDistance += result[0]
                        addAltitudePoint(totalDistance, currentPoint.altitude!!.toFloat())
                        lastPoint = currentPoint
                    }
                }
            }

            // totalDistance is overwritten with this sum before isRecoveringHistory is cleared, so
            // live fixes resume against the rebuilt distance.
            trackData.value.totalDistance = totalDistance.toDouble()
            isRecoveringHistory = false
        }
    }

    /**
     * Sets LocationDataManager.isTest, feeds the points read from the named file to
     * LocationDataManager.test on IO, then finishes the track through saveAndFinish.
     */
    fun test(file: String) {
        LocationDataManager.isTest = true
        viewModelScope.launch(Dispatchers.IO) {
            val points = withContext(Dispatchers.IO) { readTrackPointsFromFile(file) }
            LocationDataManager.test(points)
            saveAndFinish()
        }
    }

    /** 导航平滑配置 - 支持不同运动类型的差异化参数 */
    private data class NavigationConfig(
        val stopRadiusMeters: Double,        // 停留聚类半径（米）
        val minStopPoints: Int,              // 最少停留点数
        val straightDpTolerance: Double,     // 直行段 Douglas-Peucker 容差（米）
        val turnAngleThreshold: Double,      // 转弯角度阈值（度）
        val turnMinPoints: Int,              // 转弯段最少保留点数
        val maxStraightPointSpacing: Double, // 直行段最大点间距（米）
        val minTurnPointSpacing: Double      // 转弯段最小点间距（米）
    )

    /** 轨迹段类型 */
    private enum class SegmentType { STRAIGHT, TURN }

    /** 轨迹段 */
    private data class TrajectorySegment(
        val type: SegmentType,
        val points: List<TrackPointEntity>,
        val avgCurvature: Double,
        val maxCurvature: Double,
        val entryBearing: Double,
        val exitBearing: Double
    )


}

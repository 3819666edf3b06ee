/*
 * Keeps the latest device location as observable state and feeds it either from a LocationHelper
 * GPS listener or from a replayed list of track points. Every fix goes through updateLocation,
 * which adjusts the altitude, optionally records the point through GpxUtils, and publishes a new
 * CurrentLocate. A value passed to updateBarometricAltitude replaces the GPS altitude of real
 * fixes until it is set back to null. While isTest is true, only fixes from test_provider are
 * accepted, so live GPS does not mix into a replay.
 */
package cn.galvadex.aviewer.utils.location

import android.content.Context
import android.location.Location
import android.util.Log
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.data.entities.TrackPointEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LocationDataManager {
    /**
     * Only updateLocation writes this value; collectors read it through currentLocate.
     */
    private val _currentLocate: MutableStateFlow<CurrentLocate> =
        MutableStateFlow(CurrentLocate())
    val currentLocate: StateFlow<CurrentLocate> = _currentLocate.asStateFlow()
    var saveGPS = false
    private var isListening = false
    var isTest = false

    private var locationHelper: LocationHelper? = null
    private var _barometricAltitude: Double? = null
    fun startListening(context: Context) {
        // No second listener is started while LocationService reports that it is recording.
        if (LocationService.isRecording()) {
            return
        }
        if (locationHelper == null) {
            // The helper keeps the application context, so this long-lived singleton holds no
            // Activity.
            locationHelper = LocationHelper(context.applicationContext)
        }

        if (locationHelper?.isActive() == true) {
            return
        }
        // A null helper maps to false, so isListening is true only when listening registered for
        // updates.
        isListening = locationHelper?.listening { location ->
            updateLocation(location)
        } ?: false
        if (!isListening) {
            Log.w(SysConfig.TAG, "Failed to start location listening")
        }
    }

    fun stopListening() {
        // This returns early only when neither this flag nor the helper reports active listening.
        if (!isListening && locationHelper?.isActive() != true) return
        locationHelper?.stopListening()
        isListening = false
    }

    fun updateLocation(location: Location) {
        if (isTest && (location.provider != "test_provider")) {
            return
        }

        // Replayed points keep their own altitude; only real fixes are corrected.
        if (location.provider != "test_provider") {
            if (_barometricAltitude != null) {
                location.altitude = _barometricAltitude!!
            } else {
                // Altitudes from -50 to 9000 m pass unchanged, as does any altitude inside the
                // boxes listed below; anything else becomes 0.0. For example, -120 m at latitude
                // 30 is set to 0.
                if (location.altitude in -50.0..9000.0) {
                    location.altitude = location.altitude
                } else if (isInKnownNegativeAltitudeRegionSimple(location.latitude, location.longitude)) {
                    location.altitude = location.altitude
                } else {
                    location.altitude = 0.0
                }
            }
        }
        if (saveGPS) {
            // When recording is on, GpxUtils may return a fuller state; a null result still
            // publishes the bare location.
            _currentLocate.value =
                GpxUtils.recordeCurrentLocation(location) ?: CurrentLocate(location = location)
        } else {
            _currentLocate.value = CurrentLocate(location = location)
        }
    }

    fun updateBarometricAltitude(altitude: Double?) {
        _barometricAltitude = altitude
    }

    /**
     * Replays the points on the IO dispatcher about every 100 ms and switches to Main for each
     * updateLocation; the call suspends until every point is sent. Speed strings are read as km/h
     * and converted to m/s, so 36 becomes 10. A missing timestamp uses the current time.
     */
    suspend fun test(points: List<TrackPointEntity>) = coroutineScope {
        launch(Dispatchers.IO) {
            for (point in points) {
                val location = Location("test_provider").apply {
                    latitude = point.latitude
                    longitude = point.longitude
                    point.altitude?.toDoubleOrNull()?.let {
                        altitude = it
                    }
                    point.speed?.toFloatOrNull()?.let {
                        speed = (it * 1000 / 3600)
                    }
                    point.bearing?.toFloatOrNull()?.let {
                        bearing = it
                    }
                    time = point.timestamp ?: System.currentTimeMillis()
                }

                withContext(Dispatchers.Main) {
                    updateLocation(location)
                }

                delay(100) // 模拟时间间隔
            }
        }
    }

    /**
     * 检查位置是否在已知的负海拔区域附近
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 如果位置在已知的负海拔区域附近返回 true，否则返回 false
     */
    private fun isInKnownNegativeAltitudeRegionSimple(lat: Double, lng: Double): Boolean {
        // 艾丁湖区域
        val aidingLakeLatRange = 42.5..43.5
        val aidingLakeLonRange = 88.5..89.5
        // Both ranges are closed, so points exactly on a boundary count as inside.
        if (lat in aidingLakeLatRange && lng in aidingLakeLonRange) {
            return true
        }

        // 吐鲁番盆地其他区域
        val turpanDepressionLatRange = 42.65..42.75 // 这个是叠加范围
        val turpanDepressionLonRange = 89.0..89.3   // 这个是叠加范围
        if (lat in turpanDepressionLatRange && lng in turpanDepressionLonRange) {
            return true
        }
        return false
    }
}

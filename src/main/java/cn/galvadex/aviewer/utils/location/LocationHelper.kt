/*
 * Wraps LocationManager GPS updates for one caller-supplied callback and holds a partial wake lock
 * while listening. listening checks permissions and the GPS provider, replaces any earlier
 * listener, and requests updates every 2 seconds with no minimum distance. stopListening releases
 * the lock, unregisters the listener and clears the flags, so listening can start again
 * afterwards. Callers see the isListening flag only through isActive.
 */
package cn.galvadex.aviewer.utils.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationListenerCompat

class LocationHelper(private val context: Context) {

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // 延迟初始化唤醒锁
    private val wakeLock: PowerManager.WakeLock by lazy {
        val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "LocationService::LocationWakeLock"
        ).apply {
            // With reference counting, each acquire needs its own release; the isHeld checks
            // around acquire and release keep the count at one or less.
            setReferenceCounted(true) // 启用引用计数
        }
    }
    private var locationListener: LocationListenerCompat? = null
    private var isListening = false
    private var hasReceivedUpdate = false

    companion object {
        const val LOCATION_UPDATE_INTERVAL = 2000L // 2秒
        private const val LOCATION_UPDATE_DISTANCE = 0f // 0米，任何位置变化都立即通知
    }

    fun listening(onLocationUpdate: (Location) -> Unit): Boolean {
        // Repeated calls while active return true without registering another listener.
        if (isListening)
            return true

        if (!hasLocationPermissions(context)) {
            return false
        }

        // Only the GPS provider is used; when it is disabled, nothing is registered and false is
        // returned.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false
        }


        // 移除之前的监听器
        locationListener?.let {
            // Removing the old listener first prevents two registrations from each delivering
            // every fix.
            locationManager.removeUpdates(it)
        }
        locationListener = object : LocationListenerCompat {
            override fun onLocationChanged(location: Location) {
                hasReceivedUpdate = true
                onLocationUpdate(location)
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }

        // 再次检查精确定位权限
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        // Without an explicit Looper, callbacks arrive on the calling thread's Looper, so the
        // calling thread must have one.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            LOCATION_UPDATE_INTERVAL,
            LOCATION_UPDATE_DISTANCE,
            locationListener!!
        )

        isListening = true
        hasReceivedUpdate = false

        if (!wakeLock.isHeld)
            // The 600000 ms timeout is 10 minutes; after that the system drops the lock even if
            // listening continues.
            wakeLock.acquire(600000)
        return true
    }

    fun stopListening() {
        // This returns early only when nothing was started and no listener is stored.
        if (!isListening && locationListener == null)
            return

        if (wakeLock.isHeld)
            wakeLock.release()

        locationListener?.let {
            locationManager.removeUpdates(it)
            locationListener = null
        }

        isListening = false
        hasReceivedUpdate = false
    }

    fun isActive(): Boolean {
        return isListening
    }

    private fun hasLocationPermissions(context: Context): Boolean {
        // Either fine or coarse permission passes this check.
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }
}

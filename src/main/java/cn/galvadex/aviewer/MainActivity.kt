/*
 * Hosts the Compose UI, whose theme follows the app settings, and keeps navigation state,
 * barometer registration and the location service in step with the activity lifecycle. The
 * navigation bundle in navState comes from the saved instance state, or else from a Base64-encoded
 * Parcel in SharedPreferences. It is written back in onSaveInstanceState and onStop.
 * checkHasBarometer must run in onCreate before onResume registers the listener, because only it
 * creates barometerListener. When a track is recording, a process restart starts LocationService
 * again and can route the user to the track screen.
 */
package cn.galvadex.aviewer

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.modules.settings.AppSettingViewModel
import cn.galvadex.aviewer.modules.settings.ThemeMode
import cn.galvadex.aviewer.modules.user.UserViewModel
import cn.galvadex.aviewer.ui.theme.AViewerTheme
import cn.galvadex.aviewer.utils.BarometerListener
import cn.galvadex.aviewer.utils.location.LocationService
import cn.galvadex.aviewer.utils.network.WebUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Null means there is nothing to save. Internal visibility lets other code in the module
     * replace it.
     */
    internal var navState: Bundle? = null
    private val userViewModel: UserViewModel by viewModels()
    private val appSettingViewModel: AppSettingViewModel by viewModels()

    companion object {
        private const val PREFS_NAME = "NavStatePrefs"
        private const val KEY_NAV_STATE = "nav_state"
        // onStart compares the time spent in the background against this value.
        private const val BACKGROUND_TIMEOUT_MS = 30_000L // 30秒
    }

    private lateinit var sensorManager: SensorManager
    private var pressureSensor: Sensor? = null
    /**
     * Assigned only in checkHasBarometer, and only on devices with a barometer.
     */
    private lateinit var barometerListener: BarometerListener
    /**
     * Guards against registering twice across repeated resumes and against unregistering when
     * nothing is registered.
     */
    private var isSensorRegistered = false

    @Inject
    lateinit var webUtil: WebUtil

    // 记录退到后台的时间戳
    private var lastBackgroundTimestamp: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before anything else so that a failure during creation, on any thread without its
        // own handler, is logged and then passed on to the previous default handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            Log.e(SysConfig.TAG, "未捕获异常: ${e.message}", e)
            previousHandler?.uncaughtException(t, e) // 终止应用
        }

        // The splash screen has to be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // 初始化用户数据
        userViewModel.initializeUser()
        // 检查是否有气压计
        checkHasBarometer()
        // 恢复导航状态并处理进程重启
        checkRestore(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            // Collecting as state recomposes the tree whenever the settings flow emits, so a theme
            // change applies at once.
            val appSettings = appSettingViewModel.appSettings.collectAsState()
            val themeMode = appSettings.value.themeMode
            // Any mode other than LIGHT or DARK follows the system setting.
            val darkTheme = when (themeMode) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                else -> isSystemInDarkTheme()
            }

            AViewerTheme(darkTheme, false) {
                Scaffold(modifier = Modifier.Companion.fillMaxSize()) { innerPadding ->
                    MainScaffoldContent(this, appSettings)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 检查后台停留是否超过超时时间
        lastBackgroundTimestamp?.let {
            // For example, returning 45,000 ms after onStop exceeds 30,000, so device info is
            // sent. On the first start the timestamp is null and nothing is sent.
            if (System.currentTimeMillis() - it > BACKGROUND_TIMEOUT_MS) {
                appSettingViewModel.sendDeviceInfoIfNeeded()
            }
        }
        // 重置时间戳
        lastBackgroundTimestamp = null
    }

    override fun onStop() {
        super.onStop()
        // 保存导航状态
        navState?.let {
            saveNavStateToPrefs(it)
        }
        // 记录当前时间
        lastBackgroundTimestamp = System.currentTimeMillis()
    }

    // 保存导航状态
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        navState?.let {
            outState.putBundle(KEY_NAV_STATE, it)
            // onStop writes the same preference key, so the latest write wins.
            saveNavStateToPrefs(it)
        }
    }
    // 恢复导航状态
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs after onStart and overwrites the value that checkRestore chose with the bundle
        // from the same saved state.
        navState = savedInstanceState.getBundle(KEY_NAV_STATE)
    }

    override fun onResume() {
        super.onResume()
        registerBarometer()
    }

    override fun onPause() {
        super.onPause()
        // sensorManager is assigned only on barometer devices, so reading it without this check
        // would throw.
        if (isSensorRegistered && ::sensorManager.isInitialized) {
            sensorManager.unregisterListener(barometerListener)
            isSensorRegistered = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun registerBarometer() {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
            // checkHasBarometer normally assigns both already when the feature exists, so this
            // branch only fills them in if they were not set.
            if (!::sensorManager.isInitialized) {
                sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
            }

            // The feature can be reported while getDefaultSensor still returns null. In that case
            // nothing is registered.
            if (!isSensorRegistered && pressureSensor != null) {
                sensorManager.registerListener(
                    barometerListener,
                    pressureSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
                isSensorRegistered = true
            }
        }
    }

    /**
     * Stores the result globally in SysConfig and builds the listener that registerBarometer and
     * onPause rely on.
     */
    private fun checkHasBarometer() {
        SysConfig.hasBarometer = packageManager.hasSystemFeature(
            PackageManager.FEATURE_SENSOR_BAROMETER
        )
        if (SysConfig.hasBarometer) {
            sensorManager =
                (getSystemService(SENSOR_SERVICE) as SensorManager)
            pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
            barometerListener = BarometerListener()
        }
    }

    private fun checkRestore(savedInstanceState: Bundle?) {
        // This covers a fresh creation. handleProcessRestart does nothing unless a recording is
        // active.
        if (savedInstanceState == null && intent != null) {
            handleProcessRestart()
        }

        // Saved instance state takes precedence over the copy in preferences.
        navState =
            savedInstanceState?.getBundle(KEY_NAV_STATE) ?: restoreNavStateFromPrefs()

        if (navState == null) {
            intent?.run {
                if (getBooleanExtra("RESTARTED", false)) {
                    // The first check skipped this case, so handleProcessRestart runs at most once
                    // per onCreate.
                    if (savedInstanceState != null) handleProcessRestart()
                    if (LocationService.Companion.isRecording()) {
                        // Builds a minimal navigation bundle whose route is addTrackScreen, so an
                        // active recording reopens that screen.
                        navState = Bundle().apply {
                            putString(
                                "android-support-nav:controller:navigatorState:route",
                                "addTrackScreen"
                            )
                        }
                    }
                }
            }
        }
    }

    private fun startLocationService() {
        try {
            val serviceIntent = Intent(this, LocationService::class.java)
            // A SecurityException is logged and not rethrown, so creation goes on without the
            // service.
            ContextCompat.startForegroundService(this, serviceIntent)
        } catch (e: SecurityException) {
            Log.e(SysConfig.TAG, "LocationService 服务启动异常", e)
        }
    }

    private fun handleProcessRestart() {
        if (LocationService.Companion.isRecording()) {
            startLocationService()
            // After the foreground start, a second intent with the restore action and the
            // RESTARTED flag asks the service to reload its state.
            val serviceIntent = Intent(this, LocationService::class.java).apply {
                action = "ACTION_RESTORE_STATE"
                putExtra("RESTARTED", true)
            }
            startService(serviceIntent)
        }
    }

    private fun saveNavStateToPrefs(state: Bundle?) {
        // A null bundle returns without touching preferences.
        state ?: return
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        // The bytes are copied out before recycle returns the parcel to the pool.
        val bytes = parcel.marshall()
        parcel.recycle()

        // 存储为 Base64 字符串
        val encoded = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT)
        val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        prefs.edit {
            putString(KEY_NAV_STATE, encoded)
        }
    }

    private fun restoreNavStateFromPrefs(): Bundle? {
        val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        // A missing key returns before a parcel is obtained, so there is nothing to recycle.
        val encoded =
            prefs.getString(KEY_NAV_STATE, null) ?: return null

        val parcel = Parcel.obtain()
        return try {
            val bytes =
                android.util.Base64.decode(encoded, android.util.Base64.DEFAULT)
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end of the data, and createFromParcel
            // would read nothing from there.
            parcel.setDataPosition(0) // 必须重置 Parcel 位置
            val bundle = Bundle.CREATOR.createFromParcel(parcel)
            bundle
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "MainActivity 恢复导航状态失败", e)
            null
        } finally {
            // Runs on both success and failure, so the pooled parcel is always released.
            parcel.recycle()
        }
    }
}

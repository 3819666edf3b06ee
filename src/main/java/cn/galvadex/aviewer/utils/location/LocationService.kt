/*
 * Runs location tracking as a foreground service. onCreate sets up a barometer listener when the
 * hardware feature is present, takes a partial wake lock capped at ten minutes, builds the
 * LocationHelper and posts a silent notification hidden from the lock screen. Each onStartCommand
 * starts the helper, whose fixes go to LocationDataManager unless the paused flag is set. The
 * companion keeps process-wide recording and paused flags, which startService, stopService,
 * pauseService and resumeService change. GPX state is saved in onDestroy and read back on
 * ACTION_RESTORE_STATE. Task removal or a start error schedules RestartLocationJobService to start
 * the service again about five seconds later.
 */
package cn.galvadex.aviewer.utils.location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import cn.galvadex.aviewer.R
import cn.galvadex.aviewer.config.SysConfig
import cn.galvadex.aviewer.utils.BarometerListener

import java.io.File

/**
 * 位置服务类，用于管理设备的实时位置跟踪和轨迹记录功能。
 *
 * 该服务通过前台服务方式持续获取当前位置信息，并交给 LocationDataManager 处理。
 * 设备支持时同时注册气压传感器，并在服务被移除或出错后通过 JobScheduler 安排重启。
 *
 * @property hasBarometer 标记设备是否具备气压传感器硬件支持。
 * @property sensorManager 系统级传感器管理器实例。
 * @property barometerListener 自定义气压传感器监听类实例。
 * @property wakeLock 设备唤醒锁，确保长时间运行期间CPU不被挂起。
 * @property locationHelper 用于封装底层定位API的操作助手类。
 *
 * @constructor 创建并初始化位置服务实例。
 */
class LocationService() : Service() {
    /**
     * Set once in onCreate from the system feature list. It decides whether sensorManager and
     * barometerListener are ever initialised, so every barometer call checks it first to avoid
     * reading an unset lateinit field.
     */
    private var hasBarometer:Boolean = false

    /**
     * 系统传感器管理器，用于访问设备的各种传感器。
     *
     * 该变量延迟初始化，仅在设备具备气压传感器时于 onCreate 中赋值。
     */
    private lateinit var sensorManager: SensorManager

    /**
     * BarometerListener 是用于监听气压传感器变化的自定义类实例。
     * 该变量被声明为 lateinit，表示它将在适当的时候被初始化后再使用。
     */
    private lateinit var barometerListener: BarometerListener

    /**
     * 唤醒锁对象，用于在设备屏幕关闭时保持CPU运行状态，
     * 确保关键操作不会因系统休眠而被中断。
     */
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * 位置助手实例，用于管理和提供设备的位置信息。
     *
     * @property locationHelper 通过延迟初始化获取的位置助手对象，
     *                          负责封装与位置相关的逻辑操作。
     */
    private lateinit var locationHelper:LocationHelper

    /**
     * Bound to the main looper, the same thread Android uses for service lifecycle callbacks.
     */
    private val heartbeatHandler = Handler(Looper.getMainLooper())

    /**
     * Does no work beyond posting itself again 300,000 ms (five minutes) later. Once posted, it
     * repeats until onDestroy removes it with removeCallbacks.
     */
    private val heartbeatRunnable = object : Runnable {
        override fun run() {
            // 心跳任务，每隔 5 分钟运行一次
            heartbeatHandler.postDelayed(this, 5 * 60 * 1000) // 设置间隔时间
        }
    }

    override fun onCreate() {
        super.onCreate()

        // 注册气压传感器
        hasBarometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)
        // Only when the feature is declared are the sensor manager and listener created; on
        // devices without it both stay uninitialised.
        if(hasBarometer) {
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            barometerListener= BarometerListener()
            registerBarometer()
        }
        // Create a wake lock
        val powerManager =
            getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen is off; the tag only names
        // the lock in system diagnostics.
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "LocationService::WakeLock"
        )
        // With a 600,000 ms timeout the system releases the lock by itself after ten minutes,
        // which is why onDestroy checks isHeld before releasing.
        wakeLock.acquire(10*60*1000L /*10 minutes*/)
        // The helper must exist before onStartCommand, which calls listening on it every time the
        // service is started.
        locationHelper = LocationHelper(this)
        // Called from onCreate because a service launched with startForegroundService must call
        // startForeground soon afterwards, or the system stops it with an error.
        startForegroundService()
    }

    /**
     * 启动位置监听。
     *
     * 此函数由系统调用以启动或重新启动服务。当接收到永久停止的意图操作时停止服务；
     * 出现异常时记录日志并安排重启。
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Every start posts the heartbeat, which then keeps rescheduling itself every five
            // minutes.
            heartbeatHandler.post(heartbeatRunnable)
            // 检查是否需要停止服务
            if (intent?.action == ACTION_STOP_PERMANENTLY) {
                // Runs only when an intent carrying the stop action reaches onStartCommand.
                // START_NOT_STICKY tells the system not to recreate the service after it stops.
                stopSelf()
                return START_NOT_STICKY
            }
            // MainActivity sends this after a process restart: the GPX state saved before the
            // process died (the track id) is read back, so new points go to the same track.
            if (intent?.action == ACTION_RESTORE_STATE) {
                // Runs before listening is started below, so fixes that arrive afterwards see the
                // restored state.
                GpxUtils.restoreState(applicationContext)
            }
            // 启动位置监听
            locationHelper.listening { location ->
                if (!isPaused()) {
                    // While paused, fixes are still received but dropped here, not queued, so
                    // nothing from the paused period reaches LocationDataManager.
                    LocationDataManager.updateLocation(location)
                }
            }
            // START_REDELIVER_INTENT makes the system recreate a killed service and hand
            // onStartCommand its last intent again, so a restore or stop action is replayed as
            // well.
            return START_REDELIVER_INTENT // 表示如果服务被终止，系统会自动重启它
        } catch (e: Exception) {
            Log.e(SysConfig.TAG, "Location service onStartCommand error: ${e.message}", e)
            // A failed start is not retried in place; the job service calls startService again
            // about five seconds later.
            scheduleRestart()
            return START_REDELIVER_INTENT
        }
    }

    /**
     * 当用户从最近任务列表中滑动清除该服务所在的应用时触发此方法。
     * 主要功能是安排一个重新启动定时器，以确保服务在被移除后能够延迟重启。
     *
     * @param rootIntent 触发任务移除事件的根意图，通常包含应用的任务信息。
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Swiping the app from recents can end the process, so the restart job is queued before
        // the default handling runs.
        scheduleRestart()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * 安排一个延迟的服务重启任务。
     *
     * 通过 JobScheduler 在 5 秒后重新启动服务，用于在当前服务终止后恢复其运行。
     */
    private fun scheduleRestart() {
        // The fixed 5000 ms combines with the deadline set in scheduleRestart, so the job runs
        // between 5 and 6 seconds later.
        RestartLocationJobService.scheduleRestart(this,5000L)
    }

    /**
     * 注册气压传感器监听器
     * 使用 TYPE_PRESSURE 传感器，采样率为 SENSOR_DELAY_NORMAL
     */
    private fun registerBarometer() {
        if (hasBarometer) {
            // getDefaultSensor can return null even when the feature is declared; then no listener
            // is registered and pressure readings never arrive.
            val barometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
            if (barometerSensor != null) {
                // SENSOR_DELAY_NORMAL is the slowest of the standard rates, which limits how often
                // the listener is called.
                sensorManager.registerListener(
                    barometerListener,
                    barometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        }
    }

    /**
     * 当服务被销毁时执行的方法。
     *
     * 该方法负责执行服务终止前的清理工作，包括释放唤醒锁、保存状态、停止定位监听器、
     * 停止前台服务以及注销气压传感器等操作。
     */
    override fun onDestroy() {
        // The ten-minute timeout may already have released the lock, and releasing a
        // reference-counted wake lock that is not held throws, hence the isHeld check.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        // 确保保存最后的状态
        GpxUtils.saveState(applicationContext)
        heartbeatHandler.removeCallbacks(heartbeatRunnable)
        locationHelper.stopListening()
        // The value 1 is STOP_FOREGROUND_REMOVE, which also removes the notification posted with
        // id 1 in startForegroundService.
        stopForeground(1)
        stopSelf()
        // This is the same hasBarometer guard as in onCreate; without it, unregistering would read
        // the uninitialised sensorManager and throw.
        if(hasBarometer){
            sensorManager.unregisterListener(barometerListener)  // 注销气压传感器监听器
        }
        super.onDestroy()

    }

    /**
     * The service is only ever started; returning null means no component can bind to it.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // 创建通知渠道
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_LOW // 设置为较低的重要性
        ).apply {
            description = "This channel is used for location service notifications"
        }

        // 注册通道
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager!!.createNotificationChannel(channel)
    }

    // 启动前台服务
    private fun startForegroundService() {
        // A foreground notification must belong to an existing channel, so the channel is
        // registered before startForeground is called.
        createNotificationChannel()
        startForeground(1, createNotification())
    }

    // 创建通知
    private fun createNotification(): Notification {

        // Registering a channel with an id that already exists does not create a second channel;
        // the system keeps one channel per id.
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            description = "轨迹记录服务"
            lockscreenVisibility = Notification.VISIBILITY_SECRET // 在锁屏上完全隐藏
            setSound(null, null) // 静音通知
            enableVibration(false)
        }

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager!!.createNotificationChannel(channel)

        // setOngoing keeps the user from swiping the notification away while recording.
        // PRIORITY_MIN plays the role of channel importance on Android versions before channels.
        return  NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("轨迹记录中")
            .setSmallIcon(R.drawable.rename)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setOngoing(true)
            .build()
    }

    /**
     * These flags live in the companion, so the whole process shares them and they start false
     * again when the process is recreated. They record what was requested through the companion's
     * methods, not whether the service is actually alive.
     */
    companion object {
        // Snapshot state, so snapshotFlow { isRecording() } sees every start and stop.
        @get:JvmName("recordingState")
        private var isRecording by mutableStateOf(false)
        /**
         * This is a plain field, not snapshot state, so snapshotFlow and recomposition do not
         * observe pause and resume changes the way they observe isRecording.
         */
        private var isPaused = false

        /**
         * The JvmName on the property getter avoids a clash: a property named isRecording compiles
         * to a getter isRecording(), the same JVM signature as this function.
         */
        fun isRecording() = isRecording
        fun isPaused() = isPaused
        // 添加状态查询方法
        fun isRunning() = isRecording && !isPaused

        fun startService(context: Context) {
            // While the flag is true in this process, a second call does nothing, and that
            // includes calls from RestartLocationJobService. After the process dies the flag
            // starts false again, so the restart job can go through.
            if (isRecording) return

            val serviceIntent = Intent(context, LocationService::class.java)
            // On Android 8.0 and later this goes through startForegroundService, which is why
            // onCreate must reach startForeground quickly.
            ContextCompat.startForegroundService(context, serviceIntent)
            isRecording = true
            // Starting always clears any earlier pause.
            isPaused = false
        }

        /**
         * 停止位置服务，并更新相关状态标志。
         *
         * @param context 用于启动或停止服务的上下文环境。
         */
        fun stopService(context: Context) {
            val serviceIntent = Intent(context, LocationService::class.java)
            serviceIntent.action = ACTION_STOP_PERMANENTLY // 设置停止永久运行的标志
            // Stopping ends the service directly, leading to onDestroy, which saves the GPX state
            // and removes the listeners. The flags are cleared afterwards, so a later startService
            // is not blocked by its guard.
            context.stopService(serviceIntent)
            isRecording = false
            isPaused = false
        }

        /**
         * 设置 GPS 文件路径。
         *
         * 此方法用于将 GPS 数据文件的路径保存到共享首选项中，以便后续访问。
         *
         * @param context 上下文环境，用于获取 SharedPreferences 和执行相关操作。
         * @param gps 指定的 GPS 文件对象，其绝对路径将被存储。
         */
        fun setGpsFilePath(context: Context, gps: File) {
            val prefs: SharedPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(KEY_GPS_FILE_PATH, gps.absolutePath)
            // apply writes to disk asynchronously and reports no failure, but readers of the same
            // preferences see the new path at once.
            editor.apply()
        }

        fun pauseService() {
            // Pausing leaves the service, wake lock and location updates running; only the
            // callback in onStartCommand checks this flag.
            isPaused = true
        }

        fun resumeService() {
            isPaused = false
        }

        // 定义通道 ID和名称。每个通道应该有唯一的 ID，用于标识不同的通知渠道。
        // 定义通道 ID
        private const val CHANNEL_ID = "location_channel"

        private const val CHANNEL_NAME = "Location Service"
        /**
         * `KEY_GPS_FILE_PATH` 是一个常量字符串，用于表示存储在 SharedPreferences 中的 GPS 文件路径的键。
         * 该键用于在本地持久化存储中保存和获取 GPS 文件的位置信息。
         */
        private const val KEY_GPS_FILE_PATH="gps_file_path"

        /**
         * `PREFS_NAME` 是一个常量字符串变量，用于定义 SharedPreferences 的名称。
         * SharedPreferences 是 Android 中用于轻量级数据存储的机制。
         * 此常量指定了 SharedPreferences 文件的名字，以便在访问配置时使用。
         */
        private const val PREFS_NAME = "LocationServicePrefs"

        /**
         * 表示服务永久停止的动作常量。
         *
         * 该常量用于在意图中标识一个动作，指示服务应该永久关闭或停止运行。
         */
        const val ACTION_STOP_PERMANENTLY = "ACTION_STOP_PERMANENTLY" // 定义停止操作的常量

        /** The action MainActivity sends after a process restart to restore the GPX state. */
        const val ACTION_RESTORE_STATE = "ACTION_RESTORE_STATE"


        private const val RESTART_DELAY_MS = 5000L // 5秒后重启服务
    }
}

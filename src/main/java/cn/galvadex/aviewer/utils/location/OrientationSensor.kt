/*
 * Turns rotation vector sensor events into a smoothed compass azimuth in degrees, published
 * through a StateFlow. start and stop register and unregister this listener. Each event goes
 * through a rotation matrix to orientation angles, is normalised to [0, 360) and is blended into
 * the previous value by a low-pass filter. Both the flow and the filter state start at -1, meaning
 * no reading yet.
 */
package cn.galvadex.aviewer.utils.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 姿态传感器工具类，用于获取设备的方位角信息
 */
class OrientationSensor(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    // 方位角 (0-360度)
    private val _azimuth = MutableStateFlow(-1f)
    val azimuth: StateFlow<Float> = _azimuth

    // 传感器可用性
    private val _isAvailable = MutableStateFlow(rotationSensor != null)
    /**
     * Computed once at construction from whether a rotation vector sensor exists; it never changes
     * afterwards.
     */
    val isAvailable: StateFlow<Boolean> = _isAvailable

    private var lastAzimuth = -1f
    /**
     * Each event moves the output 15% of the way toward the new reading.
     */
    private val smoothingFactor = 0.15f // 平滑系数，值越小越平滑

    /**
     * 开始监听传感器
     */
    fun start() {
        rotationSensor?.let {
            sensorManager.registerListener(
                this,
                it,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    /**
     * 停止监听传感器
     */
    fun stop() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return

        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

        val orientationAngles = FloatArray(3)
        // getOrientation fills the array with azimuth, pitch and roll in radians; azimuth lies
        // between -π and π.
        SensorManager.getOrientation(rotationMatrix, orientationAngles)

        // 将弧度转换为角度 (azimuth 方向角)
        val azimuthRad = orientationAngles[0]
        val azimuthDeg = Math.toDegrees(azimuthRad.toDouble()).toFloat()

        // 将角度转换为 0-360 度范围
        val normalizedAzimuth = normalizeAngle(azimuthDeg)

        // 应用平滑滤波
        updateAzimuth(normalizedAzimuth)
    }

    /**
     * 平滑更新方位角
     */
    private fun updateAzimuth(newAzimuth: Float) {
        // 首次读数直接作为起点
        if (lastAzimuth < 0) {
            // -1 is below any normalised angle, so the first reading passes through unchanged.
            lastAzimuth = newAzimuth
        }

        // 处理角度跳变问题 (0° 和 350° 之间的跳变)
        var diff = newAzimuth - lastAzimuth
        // Takes the shorter way around the circle. Example: last 350°, new 10° gives diff -340,
        // which becomes +20, so the output is 350 + 0.15 × 20 = 353°.
        if (diff > 180) {
            diff -= 360
        } else if (diff < -180) {
            diff += 360
        }

        // 应用平滑 (低通滤波)
        val smoothedAzimuth = normalizeAngle(
            lastAzimuth + smoothingFactor * diff
        )

        lastAzimuth = smoothedAzimuth
        _azimuth.value = smoothedAzimuth
    }

    /**
     * 将角度归一化到 0-360 范围
     */
    private fun normalizeAngle(angle: Float): Float {
        var result = angle
        while (result >= 360) result -= 360
        while (result < 0) result += 360
        return result
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 不需要处理
    }
}

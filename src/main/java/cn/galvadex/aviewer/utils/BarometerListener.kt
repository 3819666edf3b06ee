/*
 * Turns pressure-sensor readings into an altitude estimate and sends it to LocationDataManager on
 * every pressure event. Each reading joins a five-sample window, and the window's mean is
 * converted to altitude, which smooths out single noisy samples.
 */
package cn.galvadex.aviewer.utils

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import cn.galvadex.aviewer.utils.location.LocationDataManager
import java.util.LinkedList

class BarometerListener : SensorEventListener {

    private var lastPressure: Float? = null
    private var lastTimestamp: Long = 0
    private val pressureHistory = LinkedList<Float>()


    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_PRESSURE) {
            val currentPressure = event.values[0]
            val currentTimestamp = event.timestamp

            // 记录压强值，用于滑动平均滤波
            pressureHistory.add(currentPressure)
            // 保持历史记录数量为 5 个（可根据需要调整）
            if (pressureHistory.size > 5) {
                // Dropping the oldest sample keeps the window at five. The first four events
                // average fewer samples, so the first event's average is just its own reading.
                pressureHistory.removeFirst()
            }
            // 计算滑动平均压强值
            val averagePressure = pressureHistory.average().toFloat()

            // 计算高度
            val currentAltitude = calculateAltitude(averagePressure)

            LocationDataManager.updateBarometricAltitude(currentAltitude)
            // 更新上一次的压强值和时间戳
            lastPressure = averagePressure
            lastTimestamp = currentTimestamp
        }

    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // Handle accuracy changes if needed
    }

    private fun calculateAltitude(pressureHpa: Float): Double {
        // 标准大气压下（海平面压强 1013.25 hPa）
        val standardPressureSeaLevelHpa = 1013.25f
        // Uses a fixed sea-level reference of 1013.25 hPa. A reading of 1013.25 hPa gives 0 m, and
        // lower pressure gives a positive altitude.
        return SensorManager.getAltitude(standardPressureSeaLevelHpa, pressureHpa).toDouble()
    }
}

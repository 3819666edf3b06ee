/*
 * Holds one statistic value together with the latitude and longitude where it occurred.
 */
package cn.galvadex.aviewer.utils.location

import android.location.Location

import cn.galvadex.aviewer.utils.roundToOneDecimal

data class StatisticsData
    (var value: Double? = null, var latitude: Double? = null, var longitude: Double? = null) {
    // Shows the value rounded to one decimal, or "---" before any value is set.
    override fun toString(): String {
        return value?.roundToOneDecimal()?.toString() ?: "---"
    }

    // 用数值及其所在位置更新
    fun update(data: Double, point: Location) {
        value = data
        latitude = point.latitude
        longitude = point.longitude
    }
}

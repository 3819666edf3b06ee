/*
 * Holds one location fix with its slope, filtered altitude and stop flag, and formats the slope
 * for display.
 */
package cn.galvadex.aviewer.utils.location

import android.location.Location

data class CurrentLocate(
    val location: Location = Location("noProvider"),
    var slope: Double? = null,
    var filteredAltitude: Double? = null,
    var isStop: Boolean = false // 停車しているかどうか
){
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy starts
     * again at 0.0.
     */
    var distanceToPrevious: Double = 0.0

    fun getSlope_2(): String {

        if (slope == null) return "--"

        // toInt truncates toward zero, so 3.9 shows as "3%" and -2.7 as "-2%".
        return slope!!.toInt().toString() + "%"
    }

}

/*
 * Pairs the anchor date of a displayed month with that month's tracks, and derives month, year and
 * their text forms from the date.
 */
package cn.galvadex.aviewer.composes.calendar

import cn.galvadex.aviewer.data.entities.TrackEntity
import java.time.LocalDate
import java.time.Month

// --- 数据模型类 ---
data class CalendarDisplayInfo(
    val date: LocalDate,
    val tracks: List<TrackEntity>
) {
    val month: Month
        get() = date.month
    val year: Int
        get() = date.year

    val monthText: String
        get() = month.value.toString()

    val yearText: String
        get() = "${date.year}"
}

package cn.galvadex.aviewer.composes.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cn.galvadex.aviewer.data.entities.TrackEntity

/**
 * Any change to a key, including a different onMonthChange instance, builds a new CalendarState.
 */
@Composable
fun rememberCalendarState(
    allTracks: List<TrackEntity>, // 传入完整的轨迹数据
    skipEmptyMonth: Boolean = true,
    monthOffset: Int = 0, // 从外部传入月份偏移量
    onMonthChange: ((Int) -> Unit)? = null // 可选的月份变化回调
) = remember(allTracks, skipEmptyMonth, monthOffset, onMonthChange) {
    CalendarState(monthOffset, skipEmptyMonth, allTracks, onMonthChange)
}

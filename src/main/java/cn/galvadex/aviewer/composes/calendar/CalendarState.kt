/*
 * Holds which month a calendar shows, as an offset from the current month, together with vertical
 * drag progress, all in Compose state so reads trigger recomposition. A derived state turns the
 * offset into a CalendarDisplayInfo filtered to that month's tracks. A gesture calls onDragStart,
 * then onDrag repeatedly, then onDragEnd or onDragCancel. onDragEnd moves the offset by one month,
 * or with skipEmpty to the nearest month holding tracks, and reports the new offset.
 */
package cn.galvadex.aviewer.composes.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cn.galvadex.aviewer.data.entities.TrackEntity
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/**
 * 日历组件状态管理类
 */
class CalendarState(
    initialMonthOffset: Int = 0,
    private val skipEmpty: Boolean = true,
    private val allTracks: List<TrackEntity>,
    private val onMonthOffsetChanged: ((Int) -> Unit)? = null
) {
    // 内部可变的月份偏移量
    private val _monthOffset = mutableIntStateOf(initialMonthOffset)

    // 拖拽偏移量状态
    private val _dragOffset = mutableFloatStateOf(0f)

    // 是否正在拖拽状态
    private val _isDragging = mutableStateOf(false)

    // 对外暴露的只读月份偏移量
    val monthOffset: Int get() = _monthOffset.intValue

    // 对外暴露的只读拖拽偏移量
    val dragOffset: Float get() = _dragOffset.floatValue

    // 对外暴露的只读拖拽状态
    val isDragging: Boolean get() = _isDragging.value

    // 计算派生显示信息
    private val displayInfoState = derivedStateOf {
        // Offset -2 in May gives March; plusMonths clamps the day, so March 31 with offset -1
        // lands on the last day of February.
        val today = LocalDate.now().plusMonths(_monthOffset.intValue.toLong())

        // 获取当前展示月的数据
        val tracks = allTracks.filter {
            // Checking the year as well keeps tracks from the same month of other years out.
            val d = it.startTime.toLocalDate()
            d.month == today.month && d.year == today.year
        }

        CalendarDisplayInfo(today, tracks)
    }

    // 对外暴露的显示信息
    val displayInfo: CalendarDisplayInfo get() = displayInfoState.value

    /**
     * 初始化拖拽状态
     */
    fun onDragStart() {
        // Each gesture starts accumulating from zero.
        _isDragging.value = true
        _dragOffset.floatValue = 0f
    }

    /**
     * 处理日历拖拽事件
     */
    fun onDrag(dragAmount: Float) {
        // Positive totals mean a downward drag, as onDragEnd reads them.
        _dragOffset.floatValue += dragAmount
    }


    /**
     * 当拖拽事件结束时触发
     */
    fun onDragEnd(screenHeight: Float) {
        _isDragging.value = false
        // With a 2000px screen, the drag must pass 300px either way to change month; shorter drags
        // only reset.
        val threshold = screenHeight * 0.15f

        // 当用户向下拖动松开时 -> 显示上个月
        if (_dragOffset.floatValue > threshold) {
            // With skipEmpty the step can span several months, such as -3, to reach the nearest
            // earlier month with tracks.
            val target = if (skipEmpty) findPreviousMonthWithData() else -1
            _monthOffset.intValue += target
            // The callback gets the resulting offset, not the step.
            onMonthOffsetChanged?.invoke(monthOffset)
        }

        // 当用户拖拽向上松开时 -> 显示下个月
        else if (_dragOffset.floatValue < -threshold) {
            val target = if (skipEmpty) findNextMonthWithData() else 1
            _monthOffset.intValue += target
            onMonthOffsetChanged?.invoke(monthOffset)
        }

        // Cleared on every release, whether or not the month changed.
        _dragOffset.floatValue = 0f

    }

    /**
     * 当拖拽事件取消时触发
     */
    fun onDragCancel() {
        _isDragging.value = false
        _dragOffset.floatValue = 0f
    }

    // =============== 只展示含有数据的月份的逻辑实现 ===============
    /**
     *  找到上一个有数据的月份偏移量
     */
    private fun findPreviousMonthWithData(): Int {
        // With no tracks at all, fall back to a plain one-month step.
        if (allTracks.isEmpty())
            return -1
        // 当前展示月份
        val current = YearMonth.of(displayInfo.year, displayInfo.month)
        // 所有有轨迹的数据的YearMonth,并从大到小排列
        val targetMonth = allTracks.map {
            val d = it.startTime.toLocalDate()
            YearMonth.of(d.year, d.month)
        }.distinct().sortedDescending()

        // Descending order makes the first earlier month the nearest one; from 2024-05 to 2024-02,
        // between gives -3.
        return targetMonth.firstOrNull { it.isBefore(current) }?.let {
            ChronoUnit.MONTHS.between(current, it).toInt()
        } ?: -1
    }

    /**
     * 找到下一个有数据的月份偏移量
     */
    private fun findNextMonthWithData(): Int {
        if (allTracks.isEmpty())
            return 1
        // 当前展示月份
        val current = YearMonth.of(displayInfo.year, displayInfo.month)
        // 所有有轨迹的月份，从小到大排序
        val targetMonth = allTracks.map {
            val d = it.startTime.toLocalDate()
            YearMonth.of(d.year, d.month)
        }.distinct().sorted()

        // Ascending order finds the nearest later month, giving a positive step; if none exists,
        // advance one month anyway.
        return targetMonth.firstOrNull { it.isAfter(current) }?.let {
            ChronoUnit.MONTHS.between(current, it).toInt()
        } ?: 1
    }
}

/**
 * Builds a fresh state, losing drag progress and any offset moved internally, whenever an argument
 * changes, including a new onMonthChange lambda instance.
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

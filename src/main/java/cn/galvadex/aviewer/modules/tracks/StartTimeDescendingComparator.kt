/*
 * Sorts tracks by start time descending; swapping the arguments to compareValues reverses the
 * natural order.
 */
package cn.galvadex.aviewer.modules.tracks

import cn.galvadex.aviewer.data.entities.TrackEntity
import kotlin.comparisons.compareValues

/**
 * 按开始时间降序排序比较器
 */
class StartTimeDescendingComparator : Comparator<TrackEntity> {
    override fun compare(a: TrackEntity, b: TrackEntity): Int = compareValues(b.startTime, a.startTime)
}

/*
 * Orders tracks for merging oldest first, comparing start times in natural order, earlier before
 * later.
 */
package cn.galvadex.aviewer.modules.tracks

import cn.galvadex.aviewer.data.entities.TrackEntity
import kotlin.comparisons.compareValues

/**
 * 合并轨迹：按开始时间升序排序比较器
 */
class MergeStartTimeComparator : Comparator<TrackEntity> {
    override fun compare(a: TrackEntity, b: TrackEntity): Int = compareValues(a.startTime, b.startTime)
}

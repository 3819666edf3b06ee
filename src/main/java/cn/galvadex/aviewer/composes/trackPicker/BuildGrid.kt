/*
 * Flattens a track list into headers and track batches whose cell counts are multiples of three.
 * buildGridItems collects consecutive tracks and passes them to buildGridCells whenever a header
 * or the end of the list is reached, so each batch sits under the header before it.
 */
package cn.galvadex.aviewer.composes.trackPicker

import cn.galvadex.aviewer.data.entities.TrackEntity
import cn.galvadex.aviewer.modules.tracks.TrackListItem
import java.util.LinkedHashSet
import java.util.Random

/**
 * 将 TrackListItem 列表转换为 GridItem 列表：
 * 年/月标题各自成为 Header，相邻标题之间的轨迹合并为一个 TrackGrid。
 */
fun buildGridItems(
    trackListItems: List<TrackListItem>,
    showAds: Boolean
): List<GridItem> {
    return buildList {
        val pendingBatch = mutableListOf<TrackEntity>()

        for (item in trackListItems) {
            when (item) {
                is TrackListItem.YearHeader, is TrackListItem.MonthHeader -> {
                    // Flush the pending tracks first so they stay above the header being added.
                    if (pendingBatch.isNotEmpty()) {
                        add(GridItem.TrackGrid(buildGridCells(pendingBatch, showAds)))
                        pendingBatch.clear()
                    }
                    add(GridItem.Header(item))
                }
                is TrackListItem.Track -> pendingBatch.add(item.entity)
            }
        }

        // Tracks after the last header would otherwise be dropped.
        if (pendingBatch.isNotEmpty()) {
            add(GridItem.TrackGrid(buildGridCells(pendingBatch, showAds)))
        }
    }
}

/**
 * 构建单个网格批次的单元格列表。
 * - showAds=false：不足 3 的倍数时追加空占位格，使网格对齐。
 * - showAds=true ：每 5 条轨迹对应 1 个广告，再补足广告使单元格总数为 3 的倍数；
 *   广告随机插入到 count + 1 个位置中；轨迹为 0 则返回空列表。
 */
private fun buildGridCells(
    tracks: List<TrackEntity>,
    showAds: Boolean
): List<GridCell> {
    if (showAds) {
        if (tracks.isEmpty()) return emptyList()
        val count = tracks.size

        val baseAds = count / 5
        // For example, 7 tracks give baseAds 1 and rem 8 % 3 = 2, so adCount is 2 and the batch
        // has 9 cells; 3 tracks give no ads.
        val rem = (count + baseAds) % 3
        val adCount = baseAds + if (rem == 0) 0 else 3 - rem
        if (adCount == 0) return tracks.map { GridCell.Track(it) }

        // 可插入广告的位置：每条轨迹之前以及末尾
        val slotCount = count + 1
        val random = Random()
        val adSlots = LinkedHashSet<Int>()
        // The set keeps the slots distinct, so each slot holds at most one ad.
        while (adSlots.size < adCount) {
            adSlots.add(random.nextInt(slotCount))
        }
        val sortedSlots = adSlots.sorted()

        val result = mutableListOf<GridCell>()
        var trackIdx = 0
        // Slot i puts its ad before track i, and the last slot puts its ad after the final track.
        for (i in 0 until slotCount) {
            if (i in sortedSlots) result.add(GridCell.Ad)
            if (trackIdx < count) result.add(GridCell.Track(tracks[trackIdx++]))
        }
        return result
    } else {
        val cells = tracks.map { GridCell.Track(it) }.toMutableList<GridCell>()
        val rem = cells.size % 3
        if (rem != 0) repeat(3 - rem) { cells.add(GridCell.Empty) }
        return cells
    }
}

/*
 * Two kinds of flattened grid entry: a header that wraps its list item, or a batch of cells.
 */
package cn.galvadex.aviewer.composes.trackPicker

import cn.galvadex.aviewer.modules.tracks.TrackListItem

/**
 * 网格项：标题 / 轨迹分组批次
 * 用于将 TrackListItem[] 展开为网格可渲染的扁平结构。
 */
sealed class GridItem {
    data class Header(val item: TrackListItem) : GridItem()
    data class TrackGrid(val cells: List<GridCell>) : GridItem()
}
